/*
 * Plays fixed sequences of servo poses for the robot's calling gestures, each method being a timed
 * series of CRobotPose targets sent through the inherited motion controller. Every pose pairs
 * SERVO_IDS with eight values and lights both eyes in eyeColor, with the power button in
 * COLOR_POWER_BTN. It then plays over a duration and blocks for that same time, so the poses run
 * strictly one after another. Before most poses the shared isStopedMotion flag is read; when it is
 * set, stoppingMotion() runs and the method returns. A stop therefore takes effect only between
 * poses and skips every remaining pose, including the return pose.
 */
package jp.galbevel.sotatalk.motion;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.galbevel.RobotLib.CRobotMotion;
import jp.galbevel.RobotLib.CRobotPose;
import jp.galbevel.RobotLib.CRobotUtil;

/**
 * 부르기 모션 클래스 (정지 요청 시 각 포즈 사이에서 중단)
 */
public class CallMotion extends BaseMotion {

    /**
     * Passes the controller, the stop flag shared with whoever requests stops, and the eye colour
     * to BaseMotion, which holds them for every method here.
     */
    public CallMotion(CRobotMotion motion, AtomicBoolean isStopedMotion, Color eyeColor) {
        super(motion, isStopedMotion, eyeColor);
    }

    /**
     * 부르기 모션.
     */
    public void call_4s_B() {
        // Servos are switched on before the first stop check, so even a call that is stopped
        // immediately turns them on before stoppingMotion() runs.
        motion.ServoOn();
        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }

        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) -6, (short) 333, (short) 36, (short) -231, (short) -68, (short) 1, (short) -231, (short) -11});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        // play starts the move over 740 ms, and wait blocks for the same 740 ms so the next pose
        // is not sent while this one is still moving. Unstopped, the method takes 740 + 4 × 720 +
        // 750 = 4370 ms.
        motion.play(pose, 740);
        CRobotUtil.wait(740);

        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) -6, (short) 335, (short) -380, (short) -230, (short) 474, (short) 1, (short) -76, (short) -11});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 720);
        CRobotUtil.wait(720);

        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) -5, (short) 333, (short) 46, (short) -230, (short) -44, (short) 1, (short) -256, (short) -11});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 720);
        CRobotUtil.wait(720);

        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) 0, (short) 333, (short) -409, (short) -231, (short) 396, (short) 45, (short) -48, (short) -300});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 720);
        CRobotUtil.wait(720);

        // This is the last stop check, so once the fifth pose starts, the return pose below always
        // follows.
        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) -6, (short) 332, (short) 10, (short) -217, (short) 103, (short) 35, (short) -54, (short) 300});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 720);
        CRobotUtil.wait(720);

        //복귀
        pose = new CRobotPose();
        // Return pose shared by call_4s_B, call_4s_A, call_4s_C and call_4s_C11. It is reached
        // only when no stop was seen, because a stop returns earlier.
        pose.SetPose(SERVO_IDS, new Short[]{(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 750);
        CRobotUtil.wait(750);

    }



    /**
     * 부르기 - 두 포즈를 두 번 반복
     */
    public void call_4s_A() {
        motion.ServoOn();
        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }

        CRobotPose pose = new CRobotPose();
        // The first and third poses use identical values, as do the second and fourth, giving two
        // back-and-forth cycles. Only the first move is slower, at 820 ms against 900 ms, for a
        // total of 820 + 3 × 900 + 750 = 4270 ms.
        pose.SetPose(SERVO_IDS, new Short[]{(short) 801, (short) 558, (short) -358, (short) -545, (short) 177, (short) 415, (short) -270, (short) -6});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 820);
        CRobotUtil.wait(820);

        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) -915, (short) 348, (short) -173, (short) -545, (short) 105, (short) -658, (short) -270, (short) -10});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 900);
        CRobotUtil.wait(900);


        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) 801, (short) 558, (short) -358, (short) -545, (short) 177, (short) 415, (short) -270, (short) -6});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 900);
        CRobotUtil.wait(900);

        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) -915, (short) 348, (short) -173, (short) -545, (short) 105, (short) -658, (short) -270, (short) -10});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 900);
        CRobotUtil.wait(900);



        //복귀
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 750);
        CRobotUtil.wait(750);

    }

    /**
     * Calling gesture of seven timed poses plus a return, taking 960 + 720 + 720 + 540 + 440 + 180
     * + 1090 = 4650 ms when unstopped. The stop flag is checked before each of the seven poses but
     * not before the return.
     */
    public void call_4s_C() {
        motion.ServoOn();
        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }


        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) 543, (short) 194, (short) 13, (short) 206, (short) 874, (short) -500, (short) -270, (short) -5});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 960);
        CRobotUtil.wait(960);

        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) -543, (short) -206, (short) -874, (short) -194, (short) -12, (short) 500, (short) -270, (short) 4});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 720);
        CRobotUtil.wait(720);

        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        // Nearly the same as the first pose, differing only in the fourth value (207 instead of
        // 206).
        pose.SetPose(SERVO_IDS, new Short[]{(short) 543, (short) 194, (short) 13, (short) 207, (short) 874, (short) -500, (short) -270, (short) -5});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 720);
        CRobotUtil.wait(720);

        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) -61, (short) 290, (short) 10, (short) -155, (short) -8, (short) 8, (short) -264, (short) -4});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 540);
        CRobotUtil.wait(540);

        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) -62, (short) 160, (short) -756, (short) -163, (short) 771, (short) 9, (short) -237, (short) -8});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 440);
        CRobotUtil.wait(440);

        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }
        pose = new CRobotPose();
        // Repeats the previous pose's values, so its 180 ms adds a short hold at that position
        // before the return.
        pose.SetPose(SERVO_IDS, new Short[]{(short) -62, (short) 160, (short) -756, (short) -163, (short) 771, (short) 9, (short) -237, (short) -8});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 180);
        CRobotUtil.wait(180);

        //복귀
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        // The return here is given 1090 ms, longer than the 750 ms used by call_4s_B and
        // call_4s_A.
        motion.play(pose, 1090);
        CRobotUtil.wait(1090);

    }

    /**
     * 좌우 흔들기 두 번 후 복귀
     */
    public void call_4s_C11() {
        // Unlike the three methods above, this one and call_4s_C1 start without calling ServoOn.
        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }

        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) 554, (short) 255, (short) 36, (short) -545, (short) -59, (short) 2, (short) -8, (short) -6});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 940);
        CRobotUtil.wait(940);

        // Each pass plays two 600 ms poses and checks the stop flag before both, so a stop is
        // noticed when the current wait ends. Unstopped, the method takes 940 + 2 × 1200 + 950 =
        // 4290 ms.
        for (int i = 0; i < 2; i++) {
            if (isStopedMotion.get()) {
                stoppingMotion();
                return;
            }
            pose = new CRobotPose();
            pose.SetPose(SERVO_IDS, new Short[]{(short) -554, (short) 545, (short) 59, (short) -255, (short) -36, (short) -2, (short) -8, (short) 6});
            pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
            motion.play(pose, 600);
            CRobotUtil.wait(600);

            if (isStopedMotion.get()) {
                stoppingMotion();
                return;
            }
            pose = new CRobotPose();
            // Uses the same values as the opening pose, so each pass ends where it began.
            pose.SetPose(SERVO_IDS, new Short[]{(short) 554, (short) 255, (short) 36, (short) -545, (short) -59, (short) 2, (short) -8, (short) -6});
            pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
            motion.play(pose, 600);
            CRobotUtil.wait(600);
        }

        //복귀
        pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) 0, (short) -900, (short) 0, (short) 900, (short) 0, (short) 0, (short) 0, (short) 0});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 950);
        CRobotUtil.wait(950);
    }

    /**
     * 좌우 흔들기 두 번 (복귀 포즈 없음)
     */
    public void call_4s_C1() {
        // Ends on the last swing pose and plays no return pose, leaving the servos there rather
        // than at the return pose the other methods use. Unstopped, it takes 760 + 2 × 1400 = 3560
        // ms.
        if (isStopedMotion.get()) {
            stoppingMotion();
            return;
        }

        CRobotPose pose = new CRobotPose();
        pose.SetPose(SERVO_IDS, new Short[]{(short) -4, (short) -146, (short) -900, (short) 97, (short) 817, (short) 1, (short) -10, (short) 1});
        pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
        motion.play(pose, 760);
        CRobotUtil.wait(760);

        for (int i = 0; i < 2; i++) {
            if (isStopedMotion.get()) {
                stoppingMotion();
                return;
            }
            pose = new CRobotPose();
            // The two loop poses alternate, and the eighth value flips between -265 and 265 on
            // each step.
            pose.SetPose(SERVO_IDS, new Short[]{(short) -2, (short) -79, (short) -900, (short) 396, (short) 816, (short) -2, (short) -11, (short) -265});
            pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
            motion.play(pose, 700);
            CRobotUtil.wait(700);

            if (isStopedMotion.get()) {
                stoppingMotion();
                return;
            }
            pose = new CRobotPose();
            pose.SetPose(SERVO_IDS, new Short[]{(short) 2, (short) -396, (short) -816, (short) 79, (short) 900, (short) 2, (short) -11, (short) 265});
            pose.setLED_Sota(eyeColor, eyeColor, 255, COLOR_POWER_BTN);
            motion.play(pose, 700);
            CRobotUtil.wait(700);
        }
    }
}
