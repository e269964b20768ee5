/*
 * Shows a non-cancelable update prompt with a message, an update-now button, a close button and a
 * progress area that replaces both buttons once a download starts. The Builder or the setters
 * store message, hideClose and updateListener on the dialog, and bindViews reads them when it
 * looks up the views, so they must be set before binding. Each button gets a static nested
 * listener. Its onClick packs the listener, the view and a join point into a closure job and hands
 * that job to ViewClickAspect.checkDelay, which then calls the matching onClickBody.
 */
package com.torsavio.module.update.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torsavio.module.appupdate.R;
import com.dorrenor.widget.dialog.base.BaseDialog;
import com.bralevex.library.aop.aspect.ViewClickAspect;
import com.bralevex.library.baselibrary.base.SkioActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class UpdateDialog  extends BaseDialog{

    /**
     * Read only in bindViews; a null or empty message leaves the layout's own text in place.
     */
    String message;

    /**
     * Called with the clicked view from UpdateNowClickListener.onClickBody; while it is null the
     * update button does nothing.
     */
    View.OnClickListener updateListener;
    boolean hideClose;

    private TextView msgView;
    private TextView updateNowView;
    private ImageView closeButton;
    private LinearLayout progressRoot;
    private TextView progressText;

    private ProgressBar progressBar;
    public UpdateDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Switches to download mode: the progress row is shown and both buttons are gone, so the close
     * button can no longer dismiss the dialog. Each visibility is written only when it differs.
     */
    public void showProgress(){
        if(progressRoot.getVisibility() != View.VISIBLE){
            progressRoot.setVisibility(View.VISIBLE);
        }
        if(closeButton.getVisibility() != View.GONE){
            closeButton.setVisibility(View.GONE);
        }
        if(updateNowView.getVisibility() != View.GONE){
            updateNowView.setVisibility(View.GONE);
        }
    }

    /**
     * hideClose set to true hides the close button.
     */
    public void showUpdateNow(boolean hideClose){
        // Reverses showProgress; for example showUpdateNow(true) leaves only the update button
        // visible, with no close button.
        progressRoot.setVisibility(View.GONE);
        closeButton.setVisibility(hideClose ? View.GONE : View.VISIBLE);
        updateNowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindViews() {
        // Back presses and outside taps are both disabled, so the dialog closes only through the
        // close button or caller code.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        msgView = findViewById(R.id.msg_root);
        updateNowView = findViewById(R.id.tv_update_now);
        progressRoot = findViewById(R.id.protress_root);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        closeButton = findViewById(R.id.iv_close);
        if(!TextUtils.isEmpty(message))msgView.setText(message);
        // Applies the stored hideClose; calling setHideClose after binding changes nothing on
        // screen until showUpdateNow runs again.
        showUpdateNow(hideClose);
        // Close goes through CloseClickListener (dismiss); update-now goes through
        // UpdateNowClickListener (listener).
        closeButton.setOnClickListener(new CloseClickListener(this));
        updateNowView.setOnClickListener(new UpdateNowClickListener(this));
    }


    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_dialog;
    }

    public UpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setUpdateListener(View.OnClickListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setHideClose(boolean hideClose) {
        this.hideClose = hideClose;
    }

   /**
    * Writes the same value to the label and the bar, e.g. 42 gives the text "42%"; the views must
    * already be bound.
    */
   public void setProgress(int progress){
        progressText.setText(progress+"%");
        progressBar.setProgress(progress);
   }

    /**
     * Holds one dialog created up front; each setter forwards to it, and create returns that same
     * instance every time.
     */
    public static class Builder {
        UpdateDialog dialog;
        public Builder(SkioActivity context){
            dialog = new UpdateDialog(context);
        }

        public Builder setMessage(String message){
            dialog.setMessage(message);
            return this;
        }

        public Builder setHideClose(boolean hideClose){
            dialog.setHideClose(hideClose);
            return this;
        }

        public Builder setUpdateListener(View.OnClickListener updateListener){
            dialog.setUpdateListener(updateListener);
            return this;
        }
        public UpdateDialog create(){
            return dialog;
        }
    }

    static class UpdateNowClickListener implements View.OnClickListener {
        /**
         * Built once when the class loads, then combined with the listener and clicked view into a
         * fresh JoinPoint on every click.
         */
        private static JoinPoint.StaticPart joinPoint = null;
        static {
            initJoinPoint();
        }
        private static void initJoinPoint() {
            Factory factory = new Factory("UpdateDialog.java",UpdateNowClickListener.class);
            joinPoint=factory.makeSJP("method-execution",
                factory.makeMethodSig("1","onClick","com.torsavio.module.update.dialog.UpdateDialog$UpdateNowClickListener","android.view.View","v","","void"),68);
        }
        final  UpdateDialog dialog;
        UpdateNowClickListener(UpdateDialog dialog){
            this.dialog=dialog;
        }
        @Override
        public  void onClick(View v){
            // The join point records this listener as both this and target, along with the clicked
            // view.
            JoinPoint joinPoint0=Factory.makeJP(joinPoint,this,this,v);
            // click is routed through the aspect, which runs onClickBody after its delay check
            ViewClickAspect.aspectOf().checkDelay(new UpdateListenerClickJob(new Object[]{
                this,
                v,
                joinPoint0
            }).linkClosureAndJoinPoint(69648));

        }

        static final  void onClickBody(UpdateNowClickListener outerthis,View v,JoinPoint joinPoint0){
            // Reads the dialog's listener at click time, so a listener set after binding still
            // takes effect.
            if(outerthis.dialog.updateListener!=null){
                outerthis.dialog.updateListener.onClick(v);
            }
        }
    }

    static class CloseClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart joinPoint = null;
        static {
            initJoinPoint();
        }
        private static void initJoinPoint() {
            Factory factory = new Factory("UpdateDialog.java",CloseClickListener.class);
            joinPoint=factory.makeSJP("method-execution",
                factory.makeMethodSig("1","onClick","com.torsavio.module.update.dialog.UpdateDialog$CloseClickListener","android.view.View","v","","void"),62);
        }
        final  UpdateDialog dialog;
        CloseClickListener(UpdateDialog dialog){
            this.dialog=dialog;
        }
        @Override
        public  void onClick(View v){
            JoinPoint joinPoint0=Factory.makeJP(joinPoint,this,this,v);
            // click is routed through the aspect, which runs onClickBody after its delay check
            ViewClickAspect.aspectOf().checkDelay(new DismissClickJob(new Object[]{
                this,
                v,
                joinPoint0
            }).linkClosureAndJoinPoint(69648));

        }

        static final  void onClickBody(CloseClickListener outerthis,View v,JoinPoint joinPoint0){
            outerthis.dialog.dismiss();
        }
    }
}
