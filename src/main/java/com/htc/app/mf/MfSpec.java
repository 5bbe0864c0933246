/*
 * Holds fixed pane layouts, one landscape table and one portrait table per device kind, and hands
 * the pair chosen by a UI property value to an MfMainActivity. setupDefault maps each known value
 * to one setup method, leaves the activity untouched for -1 and uses the phone layout for any
 * other value. The base tablet setups also call setLand2PortShowedPane(1). The p2v and p2h
 * variants keep the same landscape table and change only the portrait one.
 */
package com.htc.app.mf;

@Deprecated
public class MfSpec
{
    /**
     * Each entry is x, y, width, height, then left, top, right and bottom padding; the TABLET_10
     * and S40T_WXGA tables hold identical values.
     */
    private static final PaneRect[] PR_TABLET_10_L = 
    {
        new PaneRect(0,0,480,-1,5,0,0,5),
        new PaneRect(480,0,800,-1,5,0,5,5),
    };

    private static final PaneRect[] PR_TABLET_10_P =
    {
        new PaneRect(0,0,-1,-1,5,0,5,5),
    };

    /**
     * The first pane sits lower, at y 676, and the second at the top, so array order differs from
     * on-screen order.
     */
    private static final PaneRect[] PR_TABLET_10_P2V_P =
    {
        new PaneRect(0,676,-1,500,5,0,5,5),
        new PaneRect(0,0,-1,676,5,0,5,5),
    };

    private static final PaneRect[] PR_TABLET_10_P2H_P =
    {
        new PaneRect(0,0,300,-1,5,0,0,5),
        new PaneRect(300,0,500,-1,5,0,5,5),
    };

    private static final PaneRect[] PR_S40T_WXGA_L =
    {
        new PaneRect(0,0,480,-1,5,0,0,5),
        new PaneRect(480,0,800,-1,5,0,5,5),
    };

    private static final PaneRect[] PR_S40T_WXGA_P =
    {
        new PaneRect(0,0,-1,-1,5,0,5,5),
    };

    private static final PaneRect[] PR_S40T_WXGA_P2V_P =
    {
        new PaneRect(0,676,-1,500,5,0,5,5),
        new PaneRect(0,0,-1,676,5,0,5,5),
    };

    private static final PaneRect[] PR_S40T_WXGA_P2H_P =
    {
        new PaneRect(0,0,300,-1,5,0,0,5),
        new PaneRect(300,0,500,-1,5,0,5,5),
    };

    /**
     * The four-argument constructor gives these panes padding 5 on every side.
     */
    private static final PaneRect[] PR_TABLET_7_L =
    {
        new PaneRect(0,0,483,-1),
        new PaneRect(483,0,797,-1),
    };

    private static final PaneRect[] PR_TABLET_7_P =
    {
        new PaneRect(0,0,-1,-1),
    };

    private static final PaneRect[] PR_TABLET_7_P2V_P =
    {
        new PaneRect(0,800,-1,480),
        new PaneRect(0,0,-1,800),
    };

    private static final PaneRect[] PR_TABLET_7_P2H_P =
    {
        new PaneRect(0,0,300,-1),
        new PaneRect(300,0,500,-1),
    };

    /**
     * Phone layouts use one pane with no padding in both orientations.
     */
    private static final PaneRect[] PR_PHONE_L = 
    {
        new PaneRect(0,0,-1,-1,0,0,0,0), 
    },
    PR_PHONE_P =
    {
        new PaneRect(0,0,-1,-1,0,0,0,0), 
    };
	
    /**
     * For example, 513 calls setupTablet_7_p2v, pairing PR_TABLET_7_L with PR_TABLET_7_P2V_P,
     * while 0 or 1 fall to the phone layout, so an unlisted value never raises an error.
     */
    static void setupDefault( int defUiProp, MfMainActivity mma )
    {
        // The UI property selects the pane layout set
        switch ( defUiProp )
        {
            case -1:
                break;

            case 65536:
                setupPhone( mma );
                break;

            case 512:
                setupTablet_7( mma );
                break;

            case 513:
                setupTablet_7_p2v( mma );
                break;

            case 514:
                setupTablet_7_p2h( mma );
                break;

            case 256:
                setupTablet_10( mma );
                break;

            case 257:
                setupTablet_10_p2v( mma );
                break;

            case 258:
                setupTablet_10_p2h( mma );
                break;

            case 768:
                setupS40T_WXGA( mma );
                break;

            case 769:
                setupS40T_WXGA_p2v( mma );
                break;

            case 770:
                setupS40T_WXGA_p2h( mma );
                break;

            default:
                setupPhone( mma );
                break;
        }
    }
    
    /**
     * Only the phone setup also zeroes the full-screen padding.
     */
    private static void setupPhone( MfMainActivity mma )
    {
        mma.setPaneRects( PR_PHONE_L, PR_PHONE_P );
        mma.setFullScreenPadding( 0, 0, 0, 0 );
    }
    
    private static void setupS40T_WXGA( MfMainActivity mma )
    {
        mma.setPaneRects( PR_S40T_WXGA_L, PR_S40T_WXGA_P );
        mma.setLand2PortShowedPane( 1 );
    }

    private static void setupS40T_WXGA_p2h( MfMainActivity mma )
    {
        mma.setPaneRects( PR_S40T_WXGA_L, PR_S40T_WXGA_P2H_P );
    }

    private static void setupS40T_WXGA_p2v( MfMainActivity mma )
    {
        mma.setPaneRects( PR_S40T_WXGA_L, PR_S40T_WXGA_P2V_P );
    }

    private static void setupTablet_10( MfMainActivity mma )
    {
        mma.setPaneRects( PR_TABLET_10_L, PR_TABLET_10_P );
        mma.setLand2PortShowedPane( 1 );
    }

    private static void setupTablet_10_p2h( MfMainActivity mma )
    {
        mma.setPaneRects( PR_TABLET_10_L, PR_TABLET_10_P2H_P );
    }

    private static void setupTablet_10_p2v( MfMainActivity mma )
    {
        mma.setPaneRects( PR_TABLET_10_L, PR_TABLET_10_P2V_P );
    }

    private static void setupTablet_7( MfMainActivity mma )
    {
        mma.setPaneRects( PR_TABLET_7_L, PR_TABLET_7_P );
        mma.setLand2PortShowedPane( 1 );
    }

    private static void setupTablet_7_p2h( MfMainActivity mma )
    {
        mma.setPaneRects( PR_TABLET_7_L, PR_TABLET_7_P2H_P );
    }

    private static void setupTablet_7_p2v( MfMainActivity mma )
    {
        mma.setPaneRects( PR_TABLET_7_L, PR_TABLET_7_P2V_P );
    }
}
