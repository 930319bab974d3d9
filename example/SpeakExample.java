// README example: the robot says a Japanese sentence with a talk motion. Needs a register device on
// localhost:6498 and a sound card (here the stand-ins of stubs/, see the README).

import jp.galbevel.RobotLib.CRobotMem;
import jp.galbevel.RobotLib.CSotaMotion;
import jp.galbevel.sotatalk.MotionAsSotaWish;
import jp.galbevel.sotatalk.TextToSpeechSota;

public class SpeakExample {
	public static void main(String[] args) {
		String text = args.length > 0 ? args[0] : "こんにちは。きょうはいいてんきですね。";
		CRobotMem mem = new CRobotMem();
		if (!mem.Connect()) {
			System.out.println("no register device on localhost:6498");
			System.exit(1);
		}
		CSotaMotion motion = new CSotaMotion(mem);
		motion.ServoOn();
		String wav = TextToSpeechSota.getTTSFile(text);
		if (wav == null) {
			System.out.println("no speech for: " + text);
			System.exit(1);
		}
		System.out.println("speech file: " + wav);
		new MotionAsSotaWish(motion).SayFile(wav, "talk");
		System.out.println("said: " + text);
		mem.sock.disconnect();
	}
}
