/*
 * Drives the QR-code login screen from messages posted to this handler: each message code updates
 * the status text and colour on the login activity and, where needed, sends the next command to
 * SQService. The flow goes from a QR code request to showing the image and starting WaitScan, then
 * scan status, then Login. Fetch failures retry a limited number of times, and expired codes or
 * failed logins loop back to a new QR code request. retryCount is kept across messages to limit
 * consecutive fetch failures.
 */
package com.talnonex.setqq.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import app.message.Command;

import com.talnonex.service.SQService;

class LoginHandler extends Handler {

    /**
     * Counts QR fetch failures since the last received image; only code 4096 raises it and only
     * code 256 resets it.
     */
    int retryCount = 0;
    final LoginUI loginUi;

    LoginHandler(LoginUI ui) {
        this.loginUi = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages arriving after onDestroy has nulled the QR view are dropped.
        if (loginUi.qrCodeView == null) {
            return;
        }
        switch (msg.what) {
            case 16384:
                // Code 16384 closes the login screen without starting any further command.
                loginUi.finish();
                break;
            // request a new QR code
            case 128:
                loginUi.infoView.setTextColor(Color.GREEN);
                loginUi.infoView.setText("正在获取二维码...");
                loginUi.startService(Command.createIntent(loginUi, SQService.class, Command.GetQRCODE));
                break;
            // QR code image received
            case 256:
                // Resetting here gives the next run of failures its full set of attempts again.
                retryCount = 0;
                loginUi.qrCodeView.setImageBitmap((Bitmap) msg.obj);
                loginUi.startService(Command.createIntent(loginUi, SQService.class, Command.WaitScan));
                break;
            // fetching the QR code failed, retried up to three times
            case 4096:
                retryCount++;
                // From zero, the first and second failures reach 1 and 2 and each sends GetQRCODE
                // again; the third reaches 3 and stops, so three failures in a row end the
                // retries.
                if (retryCount < 3) {
                    loginUi.infoView.setTextColor(Color.BLUE);
                    // msg.obj is read through toString(), so this code needs a non-null object.
                    loginUi.infoView.setText("无法获取二维码\n("
                            + msg.obj.toString() + ")\n正在进行第" + retryCount + "次尝试");
                    loginUi.startService(Command.createIntent(loginUi, SQService.class, Command.GetQRCODE));
                } else {
                    loginUi.infoView.setTextColor(Color.RED);
                    // Nothing is sent to the service here; the screen stays on this error text.
                    loginUi.infoView.setText("无法获取二维码\n("
                            + msg.obj.toString() + ")\n请退出程序检查网络状况后重试");
                }
                break;
            // scan status of the QR code
            case 512:
                // The status comes as a boxed Integer. Status 404 only changes the text and sends
                // no request, and 66 and 67 send nothing either.
                int info = (Integer) msg.obj;
                if (info == 404) {
                    loginUi.infoView.setTextColor(Color.YELLOW);
                    loginUi.infoView.setText("等待超时,正在进行下一次连接....");
                } else if (info == 66) {
                    loginUi.infoView.setTextColor(Color.GREEN);
                    loginUi.infoView.setText("二维码未失效，请使用手机QQ扫描!(切换至手机QQ，点选右上角扫一扫，进入扫码界面后点选左下角从相册图片获取二维码！)");
                } else if (info == 67) {
                    Toast toast = Toast
                            .makeText(loginUi, "等待验证", Toast.LENGTH_SHORT);
                    loginUi.infoView.setTextColor(Color.BLUE);
                    loginUi.infoView.setText("等待验证...");
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else if (info == 0) {
                    Toast toast = Toast.makeText(loginUi,
                            "登录中...", Toast.LENGTH_LONG);
                    loginUi.infoView.setTextColor(Color.GREEN);
                    loginUi.infoView.setText("登陆中...");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Status 0 is the only scan status that sends Login to the service.
                    loginUi.startService(Command.createIntent(loginUi, SQService.class, Command.Login));
                } else {
                    // Any status other than 404, 66, 67 or 0 is treated as an expired code and a
                    // new one is requested.
                    loginUi.infoView.setTextColor(Color.BLUE);
                    loginUi.infoView.setText("二维码已失效！正在重新获取...");
                    Toast.makeText(loginUi, "二维码已失效", Toast.LENGTH_SHORT).show();
                    loginUi.startService(Command.createIntent(loginUi, SQService.class, Command.GetQRCODE));
                }
                break;
            // login result
            case 1024:
                // The checks below are separate ifs, so the else further down pairs only with the
                // test for 2: every value other than 2, including ones with no matching text,
                // requests a new QR code while keeping any error text set above.
                int info3 = (Integer) msg.obj;
                if (info3 == -1) {
                    loginUi.infoView.setTextColor(Color.RED);
                    loginUi.infoView.setText("检测sin异常,无法获取关键的cookie,请检查网络状况后重试！");
                }
                if (info3 == 0) {
                    loginUi.infoView.setTextColor(Color.RED);
                    loginUi.infoView.setText("获取vfwebqq失败,请检查网络状况后重试！");
                }
                if (info3 == 1) {
                    loginUi.infoView.setTextColor(Color.RED);
                    loginUi.infoView.setText("上线失败!可能由于官方网页正在调整！请稍后重试！");
                }
                if (info3 == 2) {
                    loginUi.infoView.setTextColor(Color.GREEN);
                    loginUi.infoView.setText("登录成功！正在跳转...");
                    Intent intent = new Intent(loginUi,
                            GroupUI2.class);
                    // The group screen is started before finish() so it takes the place of the
                    // login screen.
                    loginUi.startActivity(intent);
                    loginUi.finish();
                } else {
                    loginUi.startService(Command.createIntent(loginUi, SQService.class, Command.GetQRCODE));
                }
                break;
            default:
                break;
        }
    }
}
