/*
 * Shows confirm and info dialogs as Android AlertDialogs and moves work between two posters.
 * Building and showing the dialog run through uiPoster; every button action, every cancel action
 * and each listener notification go through gamePoster. showConfirm and showInfo only build the
 * dialog. The shared show method applies the cancelable flag and the dismiss hook, then reports
 * that the dialog appeared.
 */
package nativeui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.common.ContextProvider;
import app.common.DialogListener;
import app.common.TaskPoster;
import service.DialogService;

/**
 * Dialogs as Android AlertDialogs. They are built on the UI thread; the button actions are handed
 * back to the game thread, and so is the listener, which hears each dialog appear and go away.
 * Cancelling a confirm (Back, when cancelable) counts as "no".
 */
public class NativeDialogManager implements DialogService {

    /**
     * Runs dialog construction, since Android requires AlertDialogs to be built and shown on the
     * UI thread.
     */
    private final TaskPoster uiPoster;
    /**
     * Queried inside the posted task, so each dialog uses the context current when it is built.
     */
    private final ContextProvider<Context> contextProvider;
    /**
     * When false, Back does not cancel the dialog and the cancel listeners never fire.
     */
    private final boolean cancelable;
    private final TaskPoster gamePoster;
    /**
     * May be null, and then notifyListener posts nothing.
     */
    private final DialogListener listener;

    public NativeDialogManager(TaskPoster uiPoster, ContextProvider<Context> contextProvider, boolean cancelable,
                               TaskPoster gamePoster, DialogListener listener) {
        this.uiPoster = uiPoster;
        this.contextProvider = contextProvider;
        this.cancelable = cancelable;
        this.gamePoster = gamePoster;
        this.listener = listener;
    }

    @Override
    public void showConfirm(final String title, final String msg, final Runnable onYes, final Runnable onNo,
                            final String yesLabel, final String noLabel) {
        uiPoster.post(new Runnable() {
            @Override
            public void run() {
                show(new AlertDialog.Builder(contextProvider.getContext())
                        .setTitle(title).setMessage(msg)
                        .setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                toGame(onYes);
                            }
                        })
                        .setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                toGame(onNo);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Cancelling runs onNo, the same action as the negative button.
                            @Override
                            public void onCancel(DialogInterface d) {
                                toGame(onNo);
                            }
                        }));
            }
        });
    }

    @Override
    public void showInfo(final String title, final String msg, final Runnable onOk, final String okLabel) {
        uiPoster.post(new Runnable() {
            @Override
            public void run() {
                show(new AlertDialog.Builder(contextProvider.getContext())
                        .setTitle(title).setMessage(msg)
                        .setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                toGame(onOk);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Cancelling runs onOk, so an info dialog dismissed with Back acts as
                            // if its button were pressed.
                            @Override
                            public void onCancel(DialogInterface d) {
                                toGame(onOk);
                            }
                        }));
            }
        });
    }

    private void show(AlertDialog.Builder builder) {
        // The dismiss listener fires after a button click as well as after a cancel, so the
        // listener hears DIALOG_DISMISSED either way.
        builder.setCancelable(cancelable)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        notifyListener(DialogListener.DialogEvent.DIALOG_DISMISSED);
                    }
                })
                .show();
        // Posted once show() has returned; no dismissal can be reported earlier, because the
        // dismiss callback cannot run until this UI-thread task ends.
        notifyListener(DialogListener.DialogEvent.DIALOG_APPEARED);
    }

    private void toGame(Runnable action) {
        // Null actions are skipped, for example a confirm with no onNo.
        if (action != null) {
            gamePoster.post(action);
        }
    }

    private void notifyListener(final DialogListener.DialogEvent event) {
        if (listener != null) {
            // Delivered through gamePoster, like the button actions, and not on the UI thread that
            // raised the event.
            gamePoster.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDialogEvent(event);
                }
            });
        }
    }
}
