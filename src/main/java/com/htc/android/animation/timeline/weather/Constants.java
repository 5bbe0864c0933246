/*
 * Static keyframe tables for Android property animations, grouped into three nested holders:
 * ThunderProp, ShowerProp and SnowProp. Positions are PointF values written in dp, and times come
 * from the Timeline and Dripping helpers as animator fractions. Each holder has an init method
 * that converts its PointF coordinates to pixels in place and then sets a flag so the conversion
 * runs only once. Call a holder's init before its position keyframes are handed to an animator.
 * SnowProp's per-flake POSITIONS, SCALES, ROTATIONS and OPACITIES hold only nulls until its init
 * fills them.
 */
package com.htc.android.animation.timeline.weather;

import android.animation.Keyframe;
import android.graphics.PointF;

import com.htc.android.animation.timeline.Timeline;

public class Constants {
    /**
     * Durations fixed at class load by Timeline.calculateDuration, in whatever integer units that
     * helper returns.
     */
    static final int ANIM_DURATION_INTRO = Timeline.calculateDuration(0, 0, 0, 20);
    static final int ANIM_DURATION_LOOP = Timeline.calculateDuration(0, 10, 9, 12);

    /**
     * Three blinking tracks named M, S1 and S2. Each has a position track that steps through one
     * row of POSITIONS and an opacity track keyed at matching times.
     */
    static final class ThunderProp {

	/**
	 * Row 0 has 14 points and is used by M, row 1 has 6 points for S1, and row 2 has 7 points for
	 * S2. The keyframe arrays below are built from these same PointF instances, and init rewrites
	 * their x and y from dp to pixels in place.
	 */
	static final PointF[][] POSITIONS = {
	    {
		    new PointF(63.3f,94.85f),
		    new PointF(63.85f,94.95f),
		    new PointF(66.15f,93.35f),
		    new PointF(65.1f,94.3f),
		    new PointF(64.75f,93.9f),
		    new PointF(64.75f,93.75f),
		    new PointF(66.55f,94.55f),
		    new PointF(65.05f,95.55f),
		    new PointF(64.05f,95.35f),
		    new PointF(65.0f,95.0f),
		    new PointF(64.2f,96.4f),
		    new PointF(62.75f,96.3f),
		    new PointF(66.75f,91.65f),
		    new PointF(61.1f,95.2f),
	    },
	    {
		    new PointF(38.8f,93.45f),
		    new PointF(39.75f,93.15f),
		    new PointF(38.95f,94.55f),
		    new PointF(37.5f,94.4f),
		    new PointF(35.85f,93.35f),
		    new PointF(41.5f,89.8f),
    	    },
	    {
		    new PointF(90.2f,92.65f),
		    new PointF(90.05f,91.6f),
		    new PointF(91.0f,91.25f),
		    new PointF(88.75f,92.55f),
		    new PointF(92.75f,92.4f),
		    new PointF(93.85f,92.95f),
		    new PointF(92.35f,87.7f),
	    }
	};
	
	/**
	 * 0f/60*2f evaluates to 0, so the track starts at fraction 0 on point 0. Each burst walks row
	 * 1 from point 0 to point 5, starting at (1,5), (2,11), (4,2), (5,11) and (7,8). Before each
	 * new burst, a normalizePreTime keyframe holding point 5 is followed by a normalizeTime
	 * keyframe with the same arguments holding point 0. That confines the jump back to the gap
	 * between those two fractions. The final (8,0) keyframe keeps point 5.
	 */
	static final Keyframe[] S1_POSITIONS = {
		Keyframe.ofObject(0f/60*2f, POSITIONS[1][0]),
		Keyframe.ofObject(Dripping.normalizeTime(1, 5), POSITIONS[1][0]),
		Keyframe.ofObject(Dripping.normalizeTime(1, 6), POSITIONS[1][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 7), POSITIONS[1][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 9), POSITIONS[1][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 10), POSITIONS[1][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 11), POSITIONS[1][5]),
	    Keyframe.ofObject(Dripping.normalizePreTime(2, 11), POSITIONS[1][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(2, 11), POSITIONS[1][0]),
	    Keyframe.ofObject(Dripping.normalizeTime(2, 12), POSITIONS[1][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(2, 13), POSITIONS[1][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(2, 15), POSITIONS[1][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(2, 16), POSITIONS[1][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(2, 17), POSITIONS[1][5]),
	    Keyframe.ofObject(Dripping.normalizePreTime(4, 2), POSITIONS[1][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 2), POSITIONS[1][0]),
		Keyframe.ofObject(Dripping.normalizeTime(4, 3), POSITIONS[1][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 4), POSITIONS[1][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 6), POSITIONS[1][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 7), POSITIONS[1][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 8), POSITIONS[1][5]),
	    Keyframe.ofObject(Dripping.normalizePreTime(5, 11), POSITIONS[1][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 11), POSITIONS[1][0]),
		Keyframe.ofObject(Dripping.normalizeTime(5, 12), POSITIONS[1][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 13), POSITIONS[1][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 15), POSITIONS[1][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 16), POSITIONS[1][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 17), POSITIONS[1][5]),
	    Keyframe.ofObject(Dripping.normalizePreTime(7, 8), POSITIONS[1][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 8), POSITIONS[1][0]),
		Keyframe.ofObject(Dripping.normalizeTime(7, 9), POSITIONS[1][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 10), POSITIONS[1][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 12), POSITIONS[1][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 13), POSITIONS[1][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 14), POSITIONS[1][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(8, 0), POSITIONS[1][5]),
	};
	
	/**
	 * Trace of the first burst: 0 up to normalizePreTime(1,4), then 1 at (1,5) and (1,6), 0 at
	 * (1,7), 1 at (1,9) and 0 at (1,10). The light therefore blinks while the position steps
	 * through points 0 to 4. Later bursts repeat the 0 → 1 → 1 → 0 → 1 → 0 shape at their own
	 * times.
	 */
	static final Keyframe[] S1_OPACITIES = {
		Keyframe.ofFloat(0f/60*2f, 0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(1, 4), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 5), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 6), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 7), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 9), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 10), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(2, 10), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(2, 11), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(2, 12), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(2, 13), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(2, 15), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(2, 16), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 21), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 22), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 23), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 25), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 26), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 27), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 10), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 11), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 12), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 14), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 15), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 16), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 10), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 11), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 12), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 14), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 15), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 16), 0.0f),
	};
	
	/**
	 * Row 0 is used as two sub-paths: points 0–7 and points 8–13. Bursts run 0–7 at (1,10), 8–13
	 * at (3,8), 8–13 again at (4,3), 0–7 at (5,16) and 8–13 at (7,3). The last burst starts at
	 * (7,28), reaches point 9 at (7,29) and interpolates toward point 12 by (8,0). Each restart
	 * uses the same normalizePreTime/normalizeTime pair as S1 to hold the last point and then
	 * jump.
	 */
	static final Keyframe[] M_POSITIONS = {
		Keyframe.ofObject(0f/60*2f, POSITIONS[0][0]),
		Keyframe.ofObject(Dripping.normalizeTime(1, 10), POSITIONS[0][0]),
		Keyframe.ofObject(Dripping.normalizeTime(1, 11), POSITIONS[0][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 13), POSITIONS[0][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 14), POSITIONS[0][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 16), POSITIONS[0][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 17), POSITIONS[0][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 18), POSITIONS[0][6]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 20), POSITIONS[0][7]),
	    Keyframe.ofObject(Dripping.normalizePreTime(3, 8), POSITIONS[0][7]),
	    Keyframe.ofObject(Dripping.normalizeTime(3, 8), POSITIONS[0][8]),
	    Keyframe.ofObject(Dripping.normalizeTime(3, 9), POSITIONS[0][9]),
	    Keyframe.ofObject(Dripping.normalizeTime(3, 10), POSITIONS[0][10]),
	    Keyframe.ofObject(Dripping.normalizeTime(3, 12), POSITIONS[0][11]),
	    Keyframe.ofObject(Dripping.normalizeTime(3, 13), POSITIONS[0][12]),
	    Keyframe.ofObject(Dripping.normalizeTime(3, 14), POSITIONS[0][13]),
	    Keyframe.ofObject(Dripping.normalizePreTime(4, 3), POSITIONS[0][13]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 3), POSITIONS[0][8]),
		Keyframe.ofObject(Dripping.normalizeTime(4, 4), POSITIONS[0][9]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 5), POSITIONS[0][10]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 7), POSITIONS[0][11]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 8), POSITIONS[0][12]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 9), POSITIONS[0][13]),
	    Keyframe.ofObject(Dripping.normalizePreTime(5, 16), POSITIONS[0][13]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 16), POSITIONS[0][0]),
		Keyframe.ofObject(Dripping.normalizeTime(5, 17), POSITIONS[0][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 18), POSITIONS[0][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 20), POSITIONS[0][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 21), POSITIONS[0][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 23), POSITIONS[0][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 25), POSITIONS[0][6]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 27), POSITIONS[0][7]),
	    Keyframe.ofObject(Dripping.normalizePreTime(7, 3), POSITIONS[0][7]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 3), POSITIONS[0][8]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 4), POSITIONS[0][9]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 5), POSITIONS[0][10]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 7), POSITIONS[0][11]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 8), POSITIONS[0][12]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 9), POSITIONS[0][13]),
	    Keyframe.ofObject(Dripping.normalizePreTime(7, 28), POSITIONS[0][13]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 28), POSITIONS[0][8]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 29), POSITIONS[0][9]),
	    Keyframe.ofObject(Dripping.normalizeTime(8, 0), POSITIONS[0][12]),
	};
	
	/**
	 * Toggles between 1 and 0 at exactly the times of the M position keyframes. For example, 1 at
	 * (1,10), 0 at (1,11) and 1 at (1,13), so the track is lit at every other point of the path.
	 * Each restart goes from 0 at normalizePreTime to 1 at normalizeTime. Unlike the S tracks,
	 * this one ends at 1.0 at (8,0).
	 */
	static final Keyframe[] M_OPACITIES = {
		Keyframe.ofFloat(0f/60*2f, 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 9), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 10), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 11), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 13), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 14), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 16), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 17), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 18), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 20), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(3, 8), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 8), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 9), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 10), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 12), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 13), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 14), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(4, 3), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 3), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 4), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 5), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 7), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 8), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 9), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(5, 16), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 16), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 17), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 18), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 20), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 21), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 23), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 25), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 27), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(7, 3), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 3), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 4), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 5), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 7), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 8), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 9), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(7, 28), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 28), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 29), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(8, 0), 1.0f),
	};
	
	/**
	 * Bursts walk all seven points of row 2, starting at (1,8), (3,25), (5,16) and (7,11). Here
	 * both restart keyframes hold point 0 rather than the last point. So between the last step of
	 * one burst (e.g. point 6 at (1,19)) and normalizePreTime(3,25), the position interpolates
	 * from point 6 back to point 0 across that whole span.
	 */
	static final Keyframe[] S2_POSITIONS = {
		Keyframe.ofObject(0f/60*2f, POSITIONS[2][0]),
		Keyframe.ofObject(Dripping.normalizeTime(1, 8), POSITIONS[2][0]),
		Keyframe.ofObject(Dripping.normalizeTime(1, 10), POSITIONS[2][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 11), POSITIONS[2][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 13), POSITIONS[2][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 15), POSITIONS[2][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 17), POSITIONS[2][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(1, 19), POSITIONS[2][6]),
	    Keyframe.ofObject(Dripping.normalizePreTime(3, 25), POSITIONS[2][0]),
	    Keyframe.ofObject(Dripping.normalizeTime(3, 25), POSITIONS[2][0]),
	    Keyframe.ofObject(Dripping.normalizeTime(3, 27), POSITIONS[2][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(3, 28), POSITIONS[2][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 0), POSITIONS[2][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 2), POSITIONS[2][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 4), POSITIONS[2][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(4, 6), POSITIONS[2][6]),
	    Keyframe.ofObject(Dripping.normalizePreTime(5, 16), POSITIONS[2][0]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 16), POSITIONS[2][0]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 18), POSITIONS[2][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 19), POSITIONS[2][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 21), POSITIONS[2][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 23), POSITIONS[2][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 25), POSITIONS[2][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(5, 27), POSITIONS[2][6]),
	    Keyframe.ofObject(Dripping.normalizePreTime(7, 11), POSITIONS[2][0]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 11), POSITIONS[2][0]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 13), POSITIONS[2][1]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 14), POSITIONS[2][2]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 16), POSITIONS[2][3]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 18), POSITIONS[2][4]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 20), POSITIONS[2][5]),
	    Keyframe.ofObject(Dripping.normalizeTime(7, 22), POSITIONS[2][6]),
	    Keyframe.ofObject(Dripping.normalizeTime(8, 0), POSITIONS[2][6]),
	};
	
	/**
	 * First burst: 0 at (1,7), 1 at (1,8), then alternating 0 and 1 on two-frame steps until 0 at
	 * (1,17). Later groups of keyframes start at (3,14), (4,18), (5,15) and (7,10).
	 */
	static final Keyframe[] S2_OPACITIES = {
		Keyframe.ofFloat(0f/60*2f, 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 7), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 8), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 10), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 11), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 13), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 15), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 17), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 14), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 15), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 17), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 18), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 20), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 22), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 24), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 15), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 16), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 18), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 19), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 21), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 23), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 25), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 10), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 11), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 13), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 14), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 16), 0.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 18), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 20), 0.0f),
	};
	
	/**
	 * Shared by every call to this holder's init. Because dpToPx is applied to the stored values
	 * themselves, a second pass would convert numbers that are already in pixels.
	 */
	private static boolean inited = false;
	// Converts the dp coordinates to pixels once.
	static final void init() {
	    if(!inited) {
		// Rows have different lengths (14, 6 and 7), so the inner bound is read per row.
		int count1 = POSITIONS.length;
		for(int i = 0; i < count1; i++) {
		    int count2 = POSITIONS[i].length;
		    for(int j = 0; j < count2; j++) {
			PointF pos = POSITIONS[i][j];
			// Written back into the same PointF that the keyframes hold.
			pos.x = Timeline.dpToPx(pos.x);
			pos.y = Timeline.dpToPx(pos.y);
		    }
		}

		inited = true;
	    }
	}
	
	
    }
    
    /**
     * A single streak that repeatedly travels from POS_FROM to POS_TO. Opacity hides it on the way
     * back. There is also a variant with doubled fractions, a one-shot end variant, and two tables
     * of start offsets.
     */
    static final class ShowerProp {
	/**
	 * Both endpoints are in dp until init converts them.
	 */
	private static final PointF POS_FROM = new PointF(30.50f,-45.95f);
	private static final PointF POS_TO = new PointF(-3.0499992f,17.05f);
	/**
	 * Computed at class load in dp, 45% of the way from POS_FROM to POS_TO: x = 30.5 + 0.45 ×
	 * (-3.05 − 30.5) ≈ 15.40, and y = -45.95 + 0.45 × (17.05 + 45.95) = -17.6.
	 */
	private static final PointF POS_END = new PointF(POS_FROM.x+0.45f*(POS_TO.x-POS_FROM.x),POS_FROM.y+0.45f*(POS_TO.y-POS_FROM.y));
	/**
	 * Seven runs, each ending on POS_TO. The run from (0,0) reaches POS_TO at (0,20). The next
	 * keyframe puts POS_FROM at (1,0), so the trip back is interpolated over (0,20)–(1,0) while
	 * OPACITIES holds 0. The final keyframe holds POS_TO from (7,25) to (8,0).
	 */
	static final Keyframe[] POSITIONS = {
		Keyframe.ofObject(0, POS_FROM),
		Keyframe.ofObject(Dripping.normalizeTime(0, 20), POS_TO),
		Keyframe.ofObject(Dripping.normalizeTime(1, 0), POS_FROM),
		Keyframe.ofObject(Dripping.normalizeTime(1, 20), POS_TO),
		Keyframe.ofObject(Dripping.normalizeTime(2, 10), POS_FROM),
		Keyframe.ofObject(Dripping.normalizeTime(3, 0), POS_TO),
		Keyframe.ofObject(Dripping.normalizeTime(3, 10), POS_FROM),
		Keyframe.ofObject(Dripping.normalizeTime(4, 0), POS_TO),
		Keyframe.ofObject(Dripping.normalizeTime(4, 20), POS_FROM),
		Keyframe.ofObject(Dripping.normalizeTime(5, 10), POS_TO),
		Keyframe.ofObject(Dripping.normalizeTime(5, 20), POS_FROM),
		Keyframe.ofObject(Dripping.normalizeTime(6, 10), POS_TO),
		Keyframe.ofObject(Dripping.normalizeTime(7, 5), POS_FROM),
		Keyframe.ofObject(Dripping.normalizeTime(7, 25), POS_TO),
		Keyframe.ofObject(Dripping.normalizeTime(8, 0), POS_TO),
	};

	/**
	 * Each run is fully opaque from its start until five frames before arrival, then fades to 0
	 * exactly when the position reaches POS_TO. For example: 1 at (0,0) and (0,15), then 0 at
	 * (0,20). It stays 0 through the return until normalizePreTime of the next start, then
	 * switches to 1 at that start. The last run fades between (7,20) and normalizePreTime(7,25)
	 * and stays 0 to (8,0).
	 */
	static final Keyframe[] OPACITIES = {
		Keyframe.ofFloat(Dripping.normalizeTime(0, 0), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(0, 15), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(0, 20), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(1, 0), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 0), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 15), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(1, 20), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(2, 10), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(2, 10), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(2, 25), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 0), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(3, 10), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 10), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(3, 25), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 0), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(4, 20), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(4, 20), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 5), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 10), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(5, 20), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(5, 20), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(6, 5), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(6, 10), 0.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(7, 5), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 5), 1.0f),
		Keyframe.ofFloat(Dripping.normalizeTime(7, 20), 1.0f),
		Keyframe.ofFloat(Dripping.normalizePreTime(7, 25), 0f),
		Keyframe.ofFloat(Dripping.normalizeTime(8, 0), 0f),
	};

	/**
	 * The first four runs of POSITIONS, with every fraction doubled. Those runs therefore take
	 * twice the share of the animator's progress and end on POS_TO at 2 × normalizeTime(4,0).
	 */
	static final Keyframe[] POSITIONS_RAIN = {
		Keyframe.ofObject(0, POS_FROM),
		Keyframe.ofObject(2f*Dripping.normalizeTime(0, 20), POS_TO),
		Keyframe.ofObject(2f*Dripping.normalizeTime(1, 0), POS_FROM),
		Keyframe.ofObject(2f*Dripping.normalizeTime(1, 20), POS_TO),
		Keyframe.ofObject(2f*Dripping.normalizeTime(2, 10), POS_FROM),
		Keyframe.ofObject(2f*Dripping.normalizeTime(3, 0), POS_TO),
		Keyframe.ofObject(2f*Dripping.normalizeTime(3, 10), POS_FROM),
		Keyframe.ofObject(2f*Dripping.normalizeTime(4, 0), POS_TO),
	};

	/**
	 * Matches the first four runs of OPACITIES with the same doubling, so the fades stay aligned
	 * with POSITIONS_RAIN.
	 */
	static final Keyframe[] OPACITIES_RAIN = {
		Keyframe.ofFloat(2f*Dripping.normalizeTime(0, 0), 1.0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(0, 15), 1.0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(0, 20), 0.0f),
		Keyframe.ofFloat(2f*Dripping.normalizePreTime(1, 0), 0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(1, 0), 1.0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(1, 15), 1.0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(1, 20), 0.0f),
		Keyframe.ofFloat(2f*Dripping.normalizePreTime(2, 10), 0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(2, 10), 1.0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(2, 25), 1.0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(3, 0), 0.0f),
		Keyframe.ofFloat(2f*Dripping.normalizePreTime(3, 10), 0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(3, 10), 1.0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(3, 25), 1.0f),
		Keyframe.ofFloat(2f*Dripping.normalizeTime(4, 0), 0.0f),
	};

	/**
	 * Moves only from POS_FROM to POS_END, i.e. 45% of the full path, over the whole animator.
	 */
	static final Keyframe[] POSITIONS_END = {
	    Keyframe.ofObject(0f, POS_FROM),
	    Keyframe.ofObject(1f, POS_END),
	};

	/**
	 * The streak stays invisible for the first 29% of progress and snaps to fully visible between
	 * 0.29 and 0.3. It is therefore first seen already part way along its path.
	 */
	static final Keyframe[] OPACITIES_END = {
		Keyframe.ofFloat(0f, 0.0f),
		Keyframe.ofFloat(0.29f, 0.0f),
		Keyframe.ofFloat(0.3f, 1f),
		Keyframe.ofFloat(1f, 1.0f),
	};

	/**
	 * Twelve offsets from Timeline.calculateTime, each given as a (second, frame) pair. They are
	 * deliberately unsorted, e.g. (1,4) comes before (0,13).
	 */
	static final int DELAY_MS[] = new int[] {
		Timeline.calculateTime(1, 4),
		Timeline.calculateTime(0, 13),
		Timeline.calculateTime(1, 19),
		Timeline.calculateTime(0, 28),
		Timeline.calculateTime(1, 9),
		Timeline.calculateTime(0, 18),
		Timeline.calculateTime(1, 24),
		Timeline.calculateTime(1, 3),
		Timeline.calculateTime(0, 29),
		Timeline.calculateTime(0, 8),
		Timeline.calculateTime(1, 14),
		Timeline.calculateTime(0, 23),
	};
	
	/**
	 * Six offsets from Timeline.calculateTime, the largest being (0,21).
	 */
	static final int DELAY_MS_END[] = new int[] {
		Timeline.calculateTime(0, 5),
		Timeline.calculateTime(0, 20),
		Timeline.calculateTime(0, 10),
		Timeline.calculateTime(0, 21),
		Timeline.calculateTime(0, 0),
		Timeline.calculateTime(0, 15),
	};
	
	private static boolean inited = false;
	/**
	 * Converts all three points, including POS_END. POS_END was derived from the dp values at
	 * class load, so it needs its own conversion and is not recomputed from the converted
	 * endpoints.
	 */
	static final void init() {
	    if(!inited) {
	    	POS_FROM.x = Timeline.dpToPx(POS_FROM.x);
	    	POS_FROM.y = Timeline.dpToPx(POS_FROM.y);
	        POS_TO.x = Timeline.dpToPx(POS_TO.x);
	        POS_TO.y = Timeline.dpToPx(POS_TO.y);
	        POS_END.x = Timeline.dpToPx(POS_END.x);
	        POS_END.y = Timeline.dpToPx(POS_END.y);
	        inited = true;
	    }
	}
    }

    /**
     * Thirteen falling flakes whose keyframes are generated in init from parallel per-flake
     * tables. The holder also provides fixed end-state points and a separate track of three
     * repeated falls timed against COLD_SNOW_DURATION.
     */
    static final class SnowProp {
	/**
	 * All per-flake fractions are measured against this span. ENDING_DURATION is a quarter of it,
	 * using integer division, so any remainder is dropped.
	 */
	static final int ANIM_DURATION = Timeline.calculateTime(9, 29);
	static final int ENDING_DURATION = ANIM_DURATION/4;
	/**
	 * SNOW_DURATION is one flake's fall. KEY1_TIME and KEY2_TIME are offsets inside that fall: the
	 * flake is fully opaque and at its first scale by KEY1_TIME, and starts fading after
	 * KEY2_TIME.
	 */
	static final int SNOW_DURATION = Timeline.calculateDuration(0, 20, 3, 8);
	private static final int KEY1_TIME = Timeline.calculateDuration(0, 20, 1, 0);
	private static final int KEY2_TIME = Timeline.calculateDuration(0, 20, 2, 8);
	/**
	 * Each row is [scale at KEY1_TIME, scale at the end of the fall]. Both rows grow by about half
	 * again, e.g. 0.1 → 0.15.
	 */
	private static final float SCALE_VALUES[][] = new float [][] {
	    {0.083f,0.125f},
	    {0.1f,0.15f},
	};
	/**
	 * One increasing start time per flake. Index i lines up with X_POS, SCALE and ROTATE. init
	 * loops over POSITIONS.length (13), so every one of these tables needs at least 13 entries.
	 */
	private static final int START_DELAY[] = new int[] {
		Timeline.calculateTime(0, 20),
		Timeline.calculateTime(1, 7),
		Timeline.calculateTime(1, 22),
		Timeline.calculateTime(2, 8),
		Timeline.calculateTime(2, 25),
		Timeline.calculateTime(3, 9),
		Timeline.calculateTime(3, 24),
		Timeline.calculateTime(4, 9),
		Timeline.calculateTime(4, 26),
		Timeline.calculateTime(5, 16),
		Timeline.calculateTime(6, 1),
		Timeline.calculateTime(6, 20),
		Timeline.calculateTime(7, 6),
	};
	/**
	 * Flake x positions in dp. init reads them through dpToPx into a local and never changes this
	 * array. The end-point arrays below copy some entries at class load.
	 */
	private static final float X_POS[] = new float[] {
		60.5f,
		75.25f,
		54.5f,
		84.25f,
		69.25f,
		88.0f,
		55.5f,
		68.75f,
		89.5f,
		47.25f,
		69.25f,
		88.0f,
		60.5f,
	};
	/**
	 * Rows are the SCALE_VALUES arrays themselves rather than copies, so flakes sharing a row
	 * share the same two numbers.
	 */
	private static final  float SCALE[][] = new float[][] {
	    SCALE_VALUES[0],
	    SCALE_VALUES[1],
	    SCALE_VALUES[1],
	    SCALE_VALUES[0],
	    SCALE_VALUES[1],
	    SCALE_VALUES[1],
	    SCALE_VALUES[0],
	    SCALE_VALUES[1],
	    SCALE_VALUES[1],
	    SCALE_VALUES[1],
	    SCALE_VALUES[0],
	    SCALE_VALUES[1],
	    SCALE_VALUES[1],
	};
	/**
	 * The sign alternates, so successive flakes turn in opposite directions.
	 */
	private static final float[] ROTATE = new float[] {
		60f,
		-60f,
		60f,
		-60f,
		60f,
		-60f,
		60f,
		-60f,
		60f,
		-60f,
		60f,
		-60f,
		60f,
	};
	/**
	 * Inner sizes 3, 4, 3 and 5 match the number of keyframes init writes per flake for position,
	 * scale, rotation and opacity.
	 */
	static final Keyframe[][] POSITIONS = new Keyframe[13][3];
	static final Keyframe[][] SCALES = new Keyframe[13][4];
	static final Keyframe[][] ROTATIONS = new Keyframe[13][3];
	static final Keyframe[][] OPACITIES = new Keyframe[13][5];

	/**
	 * A linear fade-in over the whole animator.
	 */
	static final Keyframe[] OPACITIES_END = {
		Keyframe.ofFloat(0.0f, 0.0f),
		Keyframe.ofFloat(1f, 1.0f),
	};

	static final float[] SCALES_END = {
		0.18f,
		0.25f,
		0.23f,
	};

	/**
	 * x values are copied from X_POS entries 1, 0 and 3 at class load. All values are in dp until
	 * init.
	 */
	static final PointF[] POSITIONS_END = {
		    new PointF(X_POS[1], 100.6f),
		    new PointF(X_POS[0], 84.6f),
		    new PointF(X_POS[3], 86.6f)
	};

	/**
	 * The first point sits 3 dp left of flake 1: 75.25 − 3 = 72.25.
	 */
	static final PointF[] POSITIONS_SNOW_MIXED_END = {
		    new PointF(X_POS[1]-3f, 100.6f),
		    new PointF(X_POS[6], 84.6f),
		    new PointF(X_POS[8], 86.6f)
	};

	/**
	 * This array has the same length as POSITIONS_SNOW_MIXED_END, and init converts both arrays in
	 * one loop bounded by this one's length.
	 */
	static final PointF[] POSITIONS_RAIN_MIXED_END = {
		    new PointF(X_POS[6], 102.6f),
		    new PointF(X_POS[1]-3f, 86.6f),
		    new PointF(X_POS[8], 102.6f)
	};

	/**
	 * Denominator for fractionizeColdTime, so the cold-track keyframes span a (10, 0) time.
	 */
	private static final int COLD_SNOW_DURATION = Timeline.calculateTime(10, 0);
	/**
	 * Three dp offsets converted to pixels in init.
	 */
	static PointF[] COLD_ANCHOR = new PointF[] {
		new PointF(14.5f, -18f),
		new PointF(-12f, -2f),
		new PointF(-22.5f, -25f),
	};

	/**
	 * Start and end points of three falls, in pairs (0,1), (2,3) and (4,5). Each fall drops 58.5
	 * dp, e.g. 118.75 − 60.25.
	 */
	private static PointF[] COLD_XY = new PointF[] {
	    new PointF(64.75f, 60.25f),
	    new PointF(64.75f, 118.75f),
	    new PointF(62.75f, 59.75f),
	    new PointF(62.75f, 118.25f),
	    new PointF(65.25f, 58.25f),
	    new PointF(65.25f, 116.75f),
	};

	/**
	 * Float division, so a time past ANIM_DURATION gives a fraction above 1. That is why init
	 * clamps the last flake fraction.
	 */
	private static float fractionize(int time) {
	        return (float)time/ANIM_DURATION;
	}

	private static float fractionizeColdTime(int second, int frame) {
	    return (float)Timeline.calculateTime(second, frame) / COLD_SNOW_DURATION;
	}

	/**
	 * Fall one runs from point 0 to point 1 by (2,10) and holds until (2,29). Fall two starts from
	 * point 2 at (3,0), reaches point 3 by (5,10) and holds. Fall three starts from point 4 at
	 * (6,0), lands on point 5 by (8,10) and holds to the end. The move back up between (2,29) and
	 * (3,0) happens while SCALES_M shrinks toward 0.
	 */
	static Keyframe[] POSITIONS_M = new Keyframe[] {
		Keyframe.ofObject(0f, COLD_XY[0]),
		Keyframe.ofObject(fractionizeColdTime(2, 10), COLD_XY[1]),
		Keyframe.ofObject(fractionizeColdTime(2, 29), COLD_XY[1]),
		Keyframe.ofObject(fractionizeColdTime(3, 0), COLD_XY[2]),
		Keyframe.ofObject(fractionizeColdTime(5, 10), COLD_XY[3]),
		Keyframe.ofObject(fractionizeColdTime(5, 29), COLD_XY[3]),
		Keyframe.ofObject(fractionizeColdTime(6, 0), COLD_XY[4]),
		Keyframe.ofObject(fractionizeColdTime(8, 10), COLD_XY[5]),
		Keyframe.ofObject(1f, COLD_XY[5]),
	};

	/**
	 * Scale is 0 at the start and again at (3,0) and (6,0), the moments each new fall begins. It
	 * grows within 20 frames to 0.092, 0.12 and then 0.116.
	 */
	static final Keyframe[] SCALES_M = new Keyframe[] {
		Keyframe.ofFloat(0.0f, 0f),
		Keyframe.ofFloat(fractionizeColdTime(0, 20), 0.092f),
		Keyframe.ofFloat(fractionizeColdTime(2, 10), 0.092f),
		Keyframe.ofFloat(fractionizeColdTime(3, 0), 0f),
		Keyframe.ofFloat(fractionizeColdTime(3, 20), 0.12f),
		Keyframe.ofFloat(fractionizeColdTime(5, 10), 0.12f),
		Keyframe.ofFloat(fractionizeColdTime(6, 0), 0f),
		Keyframe.ofFloat(fractionizeColdTime(6, 20), 0.116f),
		Keyframe.ofFloat(fractionizeColdTime(8, 0), 0.116f),
		Keyframe.ofFloat(1f, 0.116f),
	};

	/**
	 * One half-turn spread evenly across the whole cold animation.
	 */
	static final Keyframe[] ROTATIONS_M = new Keyframe[] {
		Keyframe.ofFloat(0f, 0f),
		Keyframe.ofFloat(1f, 180f),
	};

	/**
	 * Each fall fades out over its last part of travel, e.g. from 1 at (1,20) to 0 at (2,10). It
	 * stays 0 during the hold, returns to 1 as the next fall starts, and ends at 0.
	 */
	static final Keyframe[] OPACITIES_M = {
		Keyframe.ofFloat(0f, 1.0f),
		Keyframe.ofFloat(fractionizeColdTime(1, 20), 1.0f),
		Keyframe.ofFloat(fractionizeColdTime(2, 10), 0.0f),
		Keyframe.ofFloat(fractionizeColdTime(2, 29), 0.0f),
		Keyframe.ofFloat(fractionizeColdTime(3, 0), 1.0f),
		Keyframe.ofFloat(fractionizeColdTime(4, 20), 1.0f),
		Keyframe.ofFloat(fractionizeColdTime(5, 10), 0.0f),
		Keyframe.ofFloat(fractionizeColdTime(5, 29), 0.0f),
		Keyframe.ofFloat(fractionizeColdTime(6, 0), 1.0f),
		Keyframe.ofFloat(fractionizeColdTime(7, 20), 1.0f),
		Keyframe.ofFloat(fractionizeColdTime(8, 10), 0.0f),
		Keyframe.ofFloat(1f, 0f),
	};

	/**
	 * Three staggered offsets from Timeline.calculateTime: (0,18), (1,20) and (2,22).
	 */
	static final int DELAY_M[] = {
		Timeline.calculateTime(0, 18),
		Timeline.calculateTime(1, 20),
		Timeline.calculateTime(2, 22),
	};

	private static boolean inited = false;
	static final void init() {
	    // Builds the per-flake keyframes and converts every dp point array exactly once.
	    if(!inited) {
		// Start height, end height and total sideways drift of a full fall, converted to pixels
		// once for all flakes.
		final float yFrom = Timeline.dpToPx(73f);
		final float yTo = Timeline.dpToPx(124.2f);
		final float xShift = Timeline.dpToPx(-3.5f);
		final int n = POSITIONS.length;
		for(int i=0; i<n; ++i) {
		    final int t0 = START_DELAY[i];
		    final float f0 = fractionize(t0);
		    final float f1 = fractionize(t0+KEY1_TIME);
		    final float f2 = fractionize(t0+KEY2_TIME);
		    // f0 to f3 mark the flake's start, full opacity, start of fade, and end of fall. Only
		    // f3 is clamped to 1.
		    final float f3 = Math.min(1f, fractionize(t0+SNOW_DURATION));
		    // flakes cut off by the end of the animation only cover part of their path
		    final float scale3 = f3==1f ?(float)(ANIM_DURATION-t0)/(float)(SNOW_DURATION) : 1f;
		    // Converted into a local, leaving X_POS in dp.
		    final float x = Timeline.dpToPx(X_POS[i]);
		    // The first two keyframes hold the flake at its start point, invisible and at scale 0,
		    // until its own start delay f0.
		    POSITIONS[i][0] = Keyframe.ofObject(0f, new PointF(x,yFrom));
		    POSITIONS[i][1] = Keyframe.ofObject(f0, new PointF(x,yFrom));
		    // For a flake cut off with scale3 = 0.4, the end point is 40% of the way from yFrom to
		    // yTo and shifted by 0.4 × xShift.
		    POSITIONS[i][2] = Keyframe.ofObject(f3, new PointF(x+xShift*scale3, scale3*(yTo-yFrom)+yFrom));
		    SCALES[i][0] = Keyframe.ofFloat(0f, 0f);
		    SCALES[i][1] = Keyframe.ofFloat(f0, 0f);
		    SCALES[i][2] = Keyframe.ofFloat(f1, SCALE[i][0]);
		    // The final scale is reduced by the same factor, so a cut-off flake ends smaller than
		    // a full fall would leave it.
		    SCALES[i][3] = Keyframe.ofFloat(f3, SCALE[i][1]*scale3);
		    ROTATIONS[i][0] = Keyframe.ofFloat(0f, 0f);
		    ROTATIONS[i][1] = Keyframe.ofFloat(f0, 0f);
		    // The rotation reached is proportional to the fraction of the fall completed, e.g. 0.4
		    // × 60 = 24 degrees.
		    ROTATIONS[i][2] = Keyframe.ofFloat(f3, scale3*ROTATE[i]);
		    OPACITIES[i][0] = Keyframe.ofFloat(0f, 0f);
		    OPACITIES[i][1] = Keyframe.ofFloat(f0, 0f);
		    // Opacity ramps from 0 at f0 to 1 at f1, holds until f2, and fades to 0 at f3.
		    OPACITIES[i][2] = Keyframe.ofFloat(f1, 1f);
		    OPACITIES[i][3] = Keyframe.ofFloat(f2, 1f);
		    OPACITIES[i][4] = Keyframe.ofFloat(f3, 0f);
		}

		final int count = POSITIONS_END.length;
		for(int i = 0; i < count; i++) {
		        POSITIONS_END[i].x = Timeline.dpToPx(POSITIONS_END[i].x);
		        POSITIONS_END[i].y = Timeline.dpToPx(POSITIONS_END[i].y);
		}

		// A single count covers both mixed-end arrays, so they must keep equal lengths.
		final int count3 = POSITIONS_RAIN_MIXED_END.length;
		for(int i = 0; i < count3; i++) {
		        POSITIONS_RAIN_MIXED_END[i].x = Timeline.dpToPx(POSITIONS_RAIN_MIXED_END[i].x);
		        POSITIONS_RAIN_MIXED_END[i].y = Timeline.dpToPx(POSITIONS_RAIN_MIXED_END[i].y);
		        POSITIONS_SNOW_MIXED_END[i].x = Timeline.dpToPx(POSITIONS_SNOW_MIXED_END[i].x);
		        POSITIONS_SNOW_MIXED_END[i].y = Timeline.dpToPx(POSITIONS_SNOW_MIXED_END[i].y);
		}

		// COLD_ANCHOR and COLD_XY are converted in place. The cold keyframes above hold the
		// COLD_XY instances, so this conversion reaches them too.
		final int count4 = COLD_ANCHOR.length;
		    for(int i = 0; i < count4; i++) {
		        COLD_ANCHOR[i].x = Timeline.dpToPx(COLD_ANCHOR[i].x);
		        COLD_ANCHOR[i].y = Timeline.dpToPx(COLD_ANCHOR[i].y);
		    }

		final int count5 = COLD_XY.length;
			for(int i = 0; i < count5; i++) {
			        COLD_XY[i].x = Timeline.dpToPx(COLD_XY[i].x);
			        COLD_XY[i].y = Timeline.dpToPx(COLD_XY[i].y);
			}

	        // Set only after every table has been converted, so a later call does nothing.
	        inited = true;
	    }
	}

    }
}
