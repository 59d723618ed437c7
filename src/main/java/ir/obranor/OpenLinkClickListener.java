/*
 * Handles a tap on the ad's link. It reports the click through AdEventSender at once, then posts
 * the link opening to the quiz view's handler. When AdData.openHomePage is set, the target is a
 * resolved home-page address. Otherwise it is adInfo.link, pinned to a store app for store-scheme
 * links or to adInfo.packageName when one is given. An empty link, a started activity and an
 * exception all end in finishWithDialog.
 */
package ir.obranor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenLinkClickListener implements View.OnClickListener {
	final QuizVideoView quizView;

	OpenLinkClickListener(QuizVideoView quizView) { this.quizView = quizView; }

	@Override
	public final void onClick(View view) {
        AdEventSender.getInstance(quizView.activity).send(quizView.adInfo);
        Runnable openLinkTask = new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!AdData.openHomePage) {
                        // With no link, the flow finishes without opening anything.
                        if (quizView.adInfo.link.equals("")) {
                            quizView.finishWithDialog();
                            return;
                        }
                        intent.setData(Uri.parse(quizView.adInfo.link));
                        // Links with the store details prefix go to that store's fixed package;
                        // other links go to adInfo.packageName when it is non-empty, or else to
                        // any app that handles the URI.
                        if (quizView.adInfo.link.startsWith("bazaar://details?id=")) {
                            intent.setPackage("com.farsitel.bazaar");
                        } else if (!quizView.adInfo.packageName.equals("")) {
                            intent.setPackage(quizView.adInfo.packageName);
                        }
                    } else {
                        intent.setData(Uri.parse(ObranorUtils.resolveUrl(quizView.activity, "http://promo.example")));
                    }
                    quizView.activity.startActivity(intent);
                    quizView.finishWithDialog();
                } catch (Exception e) {
                    quizView.finishWithDialog();
                }
            }
        };
        quizView.handler.post(openLinkTask);
    }
}
