/*
 * Plain holder of an app's label, package name and activity name.
 */
package name.calnetec.icecontrol;

public class AppData {
    public String label;
    public String pkgName;
    public String actName;
}
