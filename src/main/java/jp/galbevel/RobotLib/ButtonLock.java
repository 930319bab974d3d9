/*
 * lockButton and unlockButton each wrap a request object and hand it to sendRequest. sendRequest
 * sends the request's JSON to a service on localhost port 6495 through TCPIPClient and reads the
 * reply as a String.
 */
package jp.galbevel.RobotLib;

import java.io.IOException;

import jp.galbevel.network.AppMngRequest;
import jp.galbevel.network.TCPIPClient;

public class ButtonLock {

    private static final String TAG = ButtonLock.class.getSimpleName();

    public void lockButton() {
        sendRequest(new AppMngRequest.ButtonLockRequest());
    }


    public void unlockButton() {
        sendRequest(new AppMngRequest.ButtonUnLockRequest());
    }

    private boolean sendRequest(AppMngRequest.SubRequestBase request) {
        String result = null;
        try {
            result = (String) TCPIPClient.getObject("localhost", 6495, 2000, request.getJsonRequest());
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
            return false;
        }

        // The reply counts as a failure only when it is null or ends in "NG", so an empty string
        // counts as success. A read exception returns false before this point, without a
        // CRobotUtil log line.
        boolean isSuccess = true;
        if (result == null) {
            CRobotUtil.Debug(TAG, "[sendCommand] null");
            isSuccess = false;
        } else if (result.endsWith("NG")) {
            isSuccess = false;
        }

        CRobotUtil.Log(TAG, "[sendCommand] " + result);
        return isSuccess;
    }
}
