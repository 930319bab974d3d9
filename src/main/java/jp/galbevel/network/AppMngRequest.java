/*
 * Builds the JSON commands for the local app manager. Each nested request class fixes its cmd in
 * its constructor, and getJsonRequest turns the object into JSON with Gson. The JSON holds cmd
 * along with the fields the subclass adds, such as timeout or lang.
 */
package jp.galbevel.network;

import com.google.gson.Gson;

/**
 * Requests to the local app manager, sent as JSON lines whose cmd names the command.
 */
public class AppMngRequest {
	public static class JsonRequest {
		public String cmd;
	}

	public static class SubRequestBase extends JsonRequest {
		/**
		 * Gson serializes the runtime class, so a subclass's own fields appear next to cmd without
		 * any code here.
		 */
		public String getJsonRequest() {
			return new Gson().toJson(this);
		}
	}

	public static class ButtonLockRequest extends SubRequestBase {
		public ButtonLockRequest() {
			cmd = "BUTTON_LOCK";
		}
	}

	public static class ButtonUnLockRequest extends SubRequestBase {
		public ButtonUnLockRequest() {
			cmd = "BUTTON_UNLOCK";
		}
	}

	public static class ASRRequest extends SubRequestBase {
		public int timeout;

		public ASRRequest() {
			cmd = "ASR";
		}
	}

	public static class SetASRLangRequest extends SubRequestBase {
		public String lang;

		public SetASRLangRequest() {
			cmd = "SET_ASR_LANG";
		}
	}
}
