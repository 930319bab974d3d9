/*
 * Plays fixed, timed sequences of eight-value servo poses through the CRobotMotion held by
 * BaseMotion, one public method per sequence, each ending at a rest pose of 0, -900, 0, 900, 0, 0,
 * 0, 0 or that pose with -30 as the seventh value. Each method except low_6s_f1 calls ServoOn
 * first, ahead of any stop check, so servos are switched on even when the stop flag is already
 * set. Every step then runs the same way: read the shared AtomicBoolean, and if it is set call
 * stoppingMotion and return; otherwise build a new CRobotPose, set both eye LEDs to eyeColor, play
 * it for a fixed number of milliseconds and wait that same number. The flag is read only between
 * steps, so a stop raised during a move is acted on at the next check after that step's wait, and
 * no method checks it before its final rest move. Several poses and timings recur across methods
 * as separate literals, so editing one copy leaves the others unchanged.
 */
package jp.galbevel.sotatalk.motion;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.galbevel.RobotLib.CRobotMotion;
import jp.galbevel.RobotLib.CRobotPose;
import jp.galbevel.RobotLib.CRobotUtil;

/**
 * Declares no fields of its own; every method reads the motion, isStopedMotion and eyeColor passed
 * to the base class, so all sequences run on one instance share one stop flag and one eye colour.
 * Each step is followed by a wait of its own length, so a call that is not stopped lasts about the
 * sum of its step durations.
 */
public class LowMotion extends BaseMotion {

    /**
     * Hands all three arguments to BaseMotion unchanged; the AtomicBoolean given here is the one
     * every method polls, so code that wants to cut a sequence short must set this same instance.
     */
    public LowMotion(CRobotMotion motion, AtomicBoolean isStopedMotion
            , Color eyeColor) {
        super(motion, isStopedMotion, eyeColor);
    }

    /**
     * コツコツ２回
     */
    public void low_4s_2() {

        // Played in full the eight steps take 7 × 540 + 545 = 4325 ms. The second and fourth poses
        // are identical, and the third, fifth and seventh are the rest pose with -30 as the
        // seventh value, so the motion goes out and comes back three times before settling.
        motion.ServoOn();

        //------------------------
        if (isStopedMotion.get()) {
            // Returning straight after stoppingMotion skips every remaining step, including the
            // closing rest pose, so whatever stoppingMotion does is the only follow-up an
            // interrupted sequence gets.
            this.stoppingMotion();
            return;
        }

        // The eight values are passed together with SERVO_IDS, so every pose in this class depends
        // on that array's order and length staying as it is.
        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -139, (short) -1038, (short) -253, (short) 991, (short) 211, (short) 181, (short) 34, (short) -1});
        // Both eye arguments receive the same eyeColor, and 255 and COLOR_POWER_BTN are the same
        // on every step in this class, so the LED output of a sequence changes only if eyeColor
        // does.
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        // The duration given to play is repeated in the wait that follows; keeping the two equal
        // is how each step spaces the next one, so change them together.
        motion.play(pose, 540);
        CRobotUtil.wait(540);
        //------------------------


        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 206, (short) -1036, (short) 13, (short) 1125, (short) -3, (short) -166, (short) 34, (short) -1});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        // Durations are fixed literals, not worked out from how far the pose moves, so a small
        // move and a large one both get the same 540 ms.
        motion.play(pose, 540);
        CRobotUtil.wait(540);

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // This -30 rest variant is played three times here, and the method's last step differs
        // from it only in that seventh value, going from -30 to 0.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) -30, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 206, (short) -1036, (short) 13, (short) 1125, (short) -3, (short) -166, (short) 34, (short) -1});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) -30, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);

        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // The only step here given 545 ms; the same pose with the same time opens both low_6s_2
        // and low_2s_2s.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -2, (short) -1190, (short) 89, (short) 1102, (short) -107, (short) 3, (short) -155, (short) -4});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 545);
        CRobotUtil.wait(545);

        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) -30, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);

        //------------------------
        pose = new CRobotPose();
        // No stop check precedes this step, so once the check before the seventh step passes, this
        // final move to the rest pose with 0 as its seventh value always plays.
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);

    }

    /**
     * つかむ3回
     */
    public void low_4s_3() {

        // Played without interruption the steps take 2 × 545 + 5 × 540 + 510 = 4300 ms. The third
        // and fifth poses are identical, as are the fourth and sixth, so the grip motion repeats
        // with a return in between.
        motion.ServoOn();

        // The first three poses and their times (545, 540, 540 ms) are the same ones that open
        // low_2s_C, so a change meant for both sequences has to be made in both methods.
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }
        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -5, (short) -835, (short) 6, (short) 884, (short) -1, (short) -3, (short) -173, (short) -10});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 545);
        CRobotUtil.wait(545);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -2, (short) -1153, (short) -3, (short) 1116, (short) -1, (short) -2, (short) 50, (short) -10});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -3, (short) -1314, (short) 3, (short) 1316, (short) 0, (short) -7, (short) 50, (short) -9});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // Putting the rest pose between the two plays of the third pose makes the sequence reach
        // that pose twice from rest rather than hold it.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -3, (short) -1314, (short) 3, (short) 1316, (short) 0, (short) -7, (short) 50, (short) -9});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        // This return step is 510 ms, 30 ms shorter than the otherwise identical fourth step.
        motion.play(pose, 510);
        CRobotUtil.wait(510);


        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // This pose is also the fifth and seventh pose of low_4s_1; apart from the first step it
        // is the only one in this method given 545 ms.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -7, (short) -1095, (short) -82, (short) 1155, (short) 118, (short) 7, (short) -19, (short) -279});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 545);
        CRobotUtil.wait(545);
        //------------------------

        pose = new CRobotPose();
        // No check comes before this last move, so a run that passes the check before the seventh
        // step always ends at the rest pose.
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);

        //------------------------


    }

    /**
     * Played in full the ten steps take 545 + 3 × 540 + 6 × 750 = 6665 ms. Its first three poses
     * and times are those of low_2s_2s, the fourth step is also 540 ms, and the last six moves all
     * take 750 ms.
     */
    public void low_6s_2() {
        motion.ServoOn();

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -2, (short) -1190, (short) 89, (short) 1102, (short) -107, (short) 3, (short) -155, (short) -4});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 545);
        CRobotUtil.wait(545);

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -139, (short) -1038, (short) -253, (short) 991, (short) 211, (short) 181, (short) 34, (short) -1});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);

        // No stop check precedes this step, so a stop seen after the second step's wait is not
        // acted on until the check before the fourth step; low_2s_2s plays this pose the same way,
        // straight after the second.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 206, (short) -1036, (short) 13, (short) 1125, (short) -3, (short) -166, (short) 34, (short) -1});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);


        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 125, (short) -1000, (short) -215, (short) 1044, (short) 252, (short) -171, (short) 21, (short) -200});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);


        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -540, (short) -1128, (short) -90, (short) 1170, (short) 58, (short) -395, (short) -42, (short) -189});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 750);
        CRobotUtil.wait(750);


        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // Differs from the previous pose by at most one unit per value (-540 to -541, -1128 to
        // -1127, -90 to -89, 58 to 59), so these 750 ms change the position very little.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -541, (short) -1127, (short) -89, (short) 1170, (short) 59, (short) -395, (short) -42, (short) -189});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 750);
        CRobotUtil.wait(750);


        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // From the previous pose the second value moves from -1127 to -229 and the sixth from -395
        // to 453, yet this step keeps the same 750 ms as the near-still step before it.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -536, (short) -229, (short) -796, (short) 822, (short) 97, (short) 453, (short) -183, (short) 32});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 750);
        CRobotUtil.wait(750);

        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 26, (short) -379, (short) -795, (short) 349, (short) 748, (short) 38, (short) -184, (short) 33});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 750);
        CRobotUtil.wait(750);

        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 26, (short) -221, (short) -795, (short) 167, (short) 750, (short) 41, (short) -6, (short) 33});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 750);
        CRobotUtil.wait(750);

        // No check precedes this final 750 ms move to the rest pose with -30 as its seventh value,
        // the same closing pose low_2s_2s uses.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) -30, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 750);
        CRobotUtil.wait(750);

    }

    /**
     * ServoOn は呼ばない
     */
    public void low_6s_f1() {

        //------------------------
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // Played in full the steps take 630 + 2 × (750 + 750) + 2 × 900 + 500 = 5930 ms. With no
        // ServoOn call, this method plays with whatever servo state is current when it is called.
        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -4, (short) -599, (short) -517, (short) 547, (short) 410, (short) -3, (short) -15, (short) -13});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 630);
        CRobotUtil.wait(630);

        //------------------------
        for (int i = 0; i < 2; i++) {
            // The loop runs exactly twice, playing the two poses below in turn at 750 ms each; a
            // check runs before each of the four moves, so a stop can end the call after any of
            // them.
            if (isStopedMotion.get()) {
                this.stoppingMotion();
                return;
            }

            pose = new CRobotPose();
            pose.SetPose(SERVO_IDS, new Short[]
                    {(short) -6, (short) -599, (short) -803, (short) 549, (short) 771, (short) -3, (short) -14, (short) -13});
            pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
            // Each pass through the loop takes 750 + 750 = 1500 ms, so the two passes account for
            // 3000 of the method's 5930 ms.
            motion.play(pose, 750);
            CRobotUtil.wait(750);

            if (isStopedMotion.get()) {
                this.stoppingMotion();
                return;
            }

            pose = new CRobotPose();
            pose.SetPose(SERVO_IDS, new Short[]
                    {(short) -7, (short) -476, (short) 4, (short) 455, (short) -6, (short) -3, (short) -15, (short) -14});
            pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
            motion.play(pose, 750);
            CRobotUtil.wait(750);
        }

        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // This pose and the next also make up low_4s_f1, there played next, this, next. The next
        // pose swaps the second value with the fourth and the third with the fifth, flips the sign
        // of every value except the seventh, and has -220 where this one has 210.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 442, (short) -1228, (short) -3, (short) 606, (short) -6, (short) -2, (short) 4, (short) 210});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 900);
        CRobotUtil.wait(900);

        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -442, (short) -606, (short) 6, (short) 1228, (short) 3, (short) 2, (short) 4, (short) -220});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 900);
        CRobotUtil.wait(900);

        // The final move gets 500 ms, shorter than the two 900 ms moves before it, and no stop
        // check comes ahead of it.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 500);
        CRobotUtil.wait(500);
    }

    /**
     * Played in full the ten steps take 545 + 3 × 540 + 920 + 4 × 740 + 760 = 6805 ms. Its first
     * and third poses are also the first and third poses of low_2s_1 and low_4s_1.
     */
    public void low_6s_1() {

        motion.ServoOn();

        //------------------------
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 1, (short) -910, (short) -311, (short) 927, (short) 205, (short) 1, (short) -16, (short) -300});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 545);
        CRobotUtil.wait(545);

        //------------------------
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -2, (short) -920, (short) -205, (short) 918, (short) 313, (short) 4, (short) -14, (short) 279});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 540);
        CRobotUtil.wait(540);

        //------------------------
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 1, (short) -908, (short) -238, (short) 919, (short) 157, (short) 1, (short) -14, (short) -279});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 540);
        CRobotUtil.wait(540);

        //------------------------
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // Differs from the second pose by at most one unit per value (-2 to -1, -920 to -919, 4 to
        // 3, -14 to -15). Over the first four poses the last value alternates in sign: -300, 279,
        // -279, 279.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -1, (short) -919, (short) -205, (short) 918, (short) 313, (short) 3, (short) -15, (short) 279});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 540);
        CRobotUtil.wait(540);

        //------------------------
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // The fifth, seventh and ninth poses are identical, as are the sixth and eighth, so the
        // motion swings between two poses. The first move into this pose gets 920 ms, and later moves
        // into it get 740 ms.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -5, (short) -21, (short) -919, (short) -57, (short) 939, (short) 2, (short) -213, (short) -20});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 920);
        CRobotUtil.wait(920);

        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -6, (short) -282, (short) -919, (short) 223, (short) 886, (short) -2, (short) -54, (short) -21});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 740);
        CRobotUtil.wait(740);

        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -5, (short) -21, (short) -919, (short) -57, (short) 939, (short) 2, (short) -213, (short) -20});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);


        motion.play(pose, 740);
        CRobotUtil.wait(740);

        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -6, (short) -282, (short) -919, (short) 223, (short) 886, (short) -2, (short) -54, (short) -21});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 740);
        CRobotUtil.wait(740);

        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -5, (short) -21, (short) -919, (short) -57, (short) 939, (short) 2, (short) -213, (short) -20});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 740);
        CRobotUtil.wait(740);

        //------------------------
        pose = new CRobotPose();
        // No stop check precedes this 760 ms return to rest, so once the check before the ninth
        // step passes, the motion always ends here.
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 760);
        CRobotUtil.wait(760);

    }

    /**
     * Played in full the four steps take 3 × 930 + 430 = 3220 ms, swinging between the two poses
     * that close low_6s_f1, starting on the one with -442 as its first value and returning to it
     * before rest.
     */
    public void low_4s_f1() {


        motion.ServoOn();
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }
        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -442, (short) -606, (short) 6, (short) 1228, (short) 3, (short) 2, (short) 4, (short) -220});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        // Each swing here is given 930 ms, while low_6s_f1 gives the same two poses 900 ms each.
        motion.play(pose, 930);
        CRobotUtil.wait(930);

        //------------------------
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 442, (short) -1228, (short) -3, (short) 606, (short) -6, (short) -2, (short) 4, (short) 210});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 930);
        CRobotUtil.wait(930);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -442, (short) -606, (short) 6, (short) 1228, (short) 3, (short) 2, (short) 4, (short) -220});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 930);
        CRobotUtil.wait(930);


        // Only 430 ms is given to the return to rest, less than half a 930 ms swing, and no stop
        // check runs before it.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 430);
        CRobotUtil.wait(430);
    }

    /**
     * Played in full the five steps take 5 × 800 = 4000 ms. Across the four poses the last three
     * values stay at -10, -46 and 300 while the first goes 130, 220, 0, -190, and the second and
     * fourth alternate between -1070 with 760 and -760 with 1070.
     */
    public void low_4s_f11() {

        motion.ServoOn();
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 130, (short) -1070, (short) -5, (short) 760, (short) -6, (short) -10, (short) -46, (short) 300});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 800);
        CRobotUtil.wait(800);

        //------------------------
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 220, (short) -760, (short) 6, (short) 1070, (short) 5, (short) -10, (short) -46, (short) 300});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 800);
        CRobotUtil.wait(800);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // Same as the first pose except that the first value is 0 instead of 130; the next pose is
        // likewise the second pose with -190 in place of 220.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -1070, (short) -5, (short) 760, (short) -6, (short) -10, (short) -46, (short) 300});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 800);
        CRobotUtil.wait(800);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -190, (short) -760, (short) 6, (short) 1070, (short) 5, (short) -10, (short) -46, (short) 300});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 800);
        CRobotUtil.wait(800);

        // The return to rest keeps the same 800 ms as every other step here and has no stop check
        // before it.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 800);
        CRobotUtil.wait(800);
    }

    /**
     * 下向いてコツコツ
     */
    public void low_2s_C() {

        // Played in full the four steps take 545 + 3 × 540 = 2165 ms. The first three poses and
        // times are those that open low_4s_3, but here the sequence goes straight to rest instead
        // of repeating the third pose.
        motion.ServoOn();
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }
        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -5, (short) -835, (short) 6, (short) 884, (short) -1, (short) -3, (short) -173, (short) -10});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 545);
        CRobotUtil.wait(545);

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -2, (short) -1153, (short) -3, (short) 1116, (short) -1, (short) -2, (short) 50, (short) -10});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);


        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -3, (short) -1314, (short) 3, (short) 1316, (short) 0, (short) -7, (short) 50, (short) -9});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);


        // With no stop check here, a run that passes the check before the third step always
        // reaches the rest pose.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);

    }

    /**
     * Played in full the four steps take 545 + 3 × 540 = 2165 ms, the same length as low_2s_C and
     * low_2s_2s; its three poses before rest are the first three of low_4s_1.
     */
    public void low_2s_1() {

        motion.ServoOn();

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }
        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 1, (short) -910, (short) -311, (short) 927, (short) 205, (short) 1, (short) -16, (short) -300});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 545);
        CRobotUtil.wait(545);


        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // The last value goes from -300 in the first pose to 299 here and back to -279 in the next
        // pose.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -1, (short) -931, (short) 50, (short) 911, (short) -3, (short) -1, (short) -16, (short) 299});

        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 540);
        CRobotUtil.wait(540);


        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 1, (short) -908, (short) -238, (short) 919, (short) 157, (short) 1, (short) -14, (short) -279});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);


        // No stop check precedes this return, so a run that passes the check before the third step
        // always ends at rest.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 540);
        CRobotUtil.wait(540);
    }

    /**
     * Opens with the same three poses and times as low_2s_1, then alternates the second pose with
     * the pose that precedes rest in low_4s_3 before returning to rest.
     */
    public void low_4s_1() {


        // Played without interruption the steps take 2 × 545 + 6 × 540 = 4330 ms. The second,
        // fourth and sixth poses are identical, as are the fifth and seventh.
        motion.ServoOn();
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }
        CRobotPose pose = new CRobotPose();

        //------------------------
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 1, (short) -910, (short) -311, (short) 927, (short) 205, (short) 1, (short) -16, (short) -300});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 545);
        CRobotUtil.wait(545);


        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -1, (short) -931, (short) 50, (short) 911, (short) -3, (short) -1, (short) -16, (short) 299});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 540);
        CRobotUtil.wait(540);

        //------------------------
        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 1, (short) -908, (short) -238, (short) 919, (short) 157, (short) 1, (short) -14, (short) -279});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }
        pose = new CRobotPose();


        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -1, (short) -931, (short) 50, (short) 911, (short) -3, (short) -1, (short) -16, (short) 299});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 540);
        CRobotUtil.wait(540);


        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // This pose is also the seventh step of low_4s_3, where it is likewise given 545 ms.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -7, (short) -1095, (short) -82, (short) 1155, (short) 118, (short) 7, (short) -19, (short) -279});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 545);
        CRobotUtil.wait(545);

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }
        pose = new CRobotPose();

        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -1, (short) -931, (short) 50, (short) 911, (short) -3, (short) -1, (short) -16, (short) 299});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 540);
        CRobotUtil.wait(540);

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }
        pose = new CRobotPose();

        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -7, (short) -1095, (short) -82, (short) 1155, (short) 118, (short) 7, (short) -19, (short) -279});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        // This is the same pose as the fifth, but it is given 540 ms rather than 545.
        motion.play(pose, 540);
        CRobotUtil.wait(540);

        //------------------------
        pose = new CRobotPose();
        // No check precedes this last move, so once the check before the seventh step passes, the
        // sequence always ends at rest.
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);

        motion.play(pose, 540);
        CRobotUtil.wait(540);


    }

    /**
     * Played in full the four steps take 900 + 750 + 560 + 800 = 3010 ms. The second pose is the
     * first with the second and fourth values swapped, the third and fifth swapped, and the sign
     * of every value except the seventh flipped.
     */
    public void low_2s_C1() {

        motion.ServoOn();

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }
        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 463, (short) -768, (short) -525, (short) 427, (short) 743, (short) 3, (short) -19, (short) 192});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        // At 900 ms this opening move is the longest step in the method.
        motion.play(pose, 900);
        CRobotUtil.wait(900);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }


        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -463, (short) -427, (short) -743, (short) 768, (short) 525, (short) -3, (short) -19, (short) -192});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 750);
        CRobotUtil.wait(750);
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        // Keeps the second pose's third value of -743 but brings the first value near zero at -7;
        // at 560 ms it is the shortest step here.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -7, (short) -633, (short) -743, (short) 641, (short) 531, (short) 2, (short) -17, (short) -13});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 560);
        CRobotUtil.wait(560);

        // The 800 ms return to rest has no stop check before it.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 800);
        CRobotUtil.wait(800);

    }

    /**
     * Played in full the four steps take 545 + 3 × 540 = 2165 ms; the first three are the opening
     * of low_6s_2, after which this method goes straight to the rest pose with -30 as its seventh
     * value.
     */
    public void low_2s_2s() {


        motion.ServoOn();
        //------------------------

        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }
        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -2, (short) -1190, (short) 89, (short) 1102, (short) -107, (short) 3, (short) -155, (short) -4});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 545);
        CRobotUtil.wait(545);


        if (isStopedMotion.get()) {
            this.stoppingMotion();
            return;
        }

        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) -139, (short) -1038, (short) -253, (short) 991, (short) 211, (short) 181, (short) 34, (short) -1});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);
        //------------------------
        pose = new CRobotPose();
        // From here on no stop check runs, so once the check before the second step passes, the
        // call plays the remaining 3 × 540 = 1620 ms in full.
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 206, (short) -1036, (short) 13, (short) 1125, (short) -3, (short) -166, (short) 34, (short) -1});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);


        // Same closing pose as low_6s_2, reached here in 540 ms instead of 750.
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]
                {(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) -30, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);
    }


}
