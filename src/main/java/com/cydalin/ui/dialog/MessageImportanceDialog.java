/*
 * Shows one important message in a dialog that only its buttons can close. It fills in the message
 * icon, time, text and an image, plus five counters with highlight colours. The constructor stores
 * the message and counts, then initView binds the views and buttons and finally calls initViews to
 * fill them. The image comes from the first non-empty of three extra fields; addresses containing
 * "dev/" are first exchanged for a signed URL. The left button reports and closes, and the right
 * one also opens the message detail.
 */
package com.cydalin.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.message.MessageFields;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.helper.MsgIconResolver;
import com.cydalin.ui.message.data.MessageDateUtils;
import com.cydalin.ui.message.data.MessageLoader;
import com.cydalin.ui.view.CustomDialog;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageImportanceDialog extends CustomDialog {

    private ImageView  iconView, imageView;
    private TextView timeView,contentView,disassembleView,lowPowerView,powerConsView,visitorView,stayView;
    private SMessage message;
    /**
     * Positional counts: index 0 to 4 feed the disassemble, low power, power consumption, visitor
     * and stay counters in that order.
     */
    private List<Integer> counts;
    /**
     * One drawable serves as placeholder, fallback and error image, with rounded corners of the
     * shared public radius.
     */
    private ImageOptions placeholderOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.video_background_2).fallback(R.drawable.video_background_2)
            .error(R.drawable.video_background_2).radius(ResourceUtils.getDimensionPixels(R.dimen.public_radius_18px))
            .build();

    /**
     * message and counts must be assigned before initView, because it ends by calling initViews,
     * which reads both and calls counts.size().
     */
    public MessageImportanceDialog(Context context, SMessage message,  List<Integer> counts) {
        super(context);
        this.message = message;
        this.counts = counts;
        initView(context);


    }

    private void initViews() {
        int iconId = MsgIconResolver.resolveIcon(message);
        iconView.setImageResource(iconId);
        Date date = DateUtils.parseDate(message.getCreateTime());
        // If the create time does not parse, the time view keeps its layout default.
        if (date != null) {
            String showTime = MessageDateUtils.formatDateMinute(date.getTime());
            timeView.setText(showTime);
        }
        contentView.setText(MessageLoader.getMessageText(message));
        // Priority order: show URL first; otherwise cap info, falling back to the image URL when
        // cap info is empty.
        String showUrl = MessageFields.getShowUrl(message.getEx());
        if (!TextUtils.isEmpty(showUrl)) {
            ImageLoader.loadImage(context, showUrl, imageView, placeholderOptions);
        } else {
            String capInfo = MessageFields.getCapInfo(message.getEx());
            if (TextUtils.isEmpty(capInfo)) {
                capInfo = MessageFields.getImgUrl(message.getEx());
            }
            // Addresses without "dev/" are loaded directly; those containing it, and an empty
            // value, go through VisitorCloudManager.getSignUrl.
            if (!TextUtils.isEmpty(capInfo) && !capInfo.contains("dev/")) {
                ImageLoader.loadImage(context, capInfo, imageView, placeholderOptions);
            } else {
                VisitorCloudManager.getSignUrl(capInfo, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int result, String data) {
                        // Only a 200 reply loads the signed address; any other result leaves the
                        // image view untouched.
                        if (200 == result) {
                            ImageLoader.loadImage(context, data, imageView, placeholderOptions);
                        }
                    }
                });
            }
        }

        // With fewer than five counts the counter texts and colours stay at their layout defaults;
        // entries beyond index 4 are ignored.
        if(counts.size() >= 5)
        {
            int disassmebleCount =  counts.get(0);
            int lowPowerCount  =  counts.get(1);
            int powerConsCount  =  counts.get(2);
            int visitorCount =  counts.get(3);
            int stayCount =  counts.get(4);

            // Each count is formatted into its string resource with Locale.getDefault(), so digits
            // follow the device locale.
            String disassmebleMsg = String.format(
                    Locale.getDefault(),
                    context.getString(R.string.msg_disassemble_count),
                    disassmebleCount);
            String lowPowerMsg = String.format(
                    Locale.getDefault(),
                    context.getString(R.string.msg_low_power_count),
                    lowPowerCount);
            String powerConsMsg = String.format(
                    Locale.getDefault(),
                    context.getString(R.string.msg_power_cons_count),
                    powerConsCount);

            String  visitorMsg = String.format(
                    Locale.getDefault(),
                    context.getString(R.string.msg_visitor_msg_count),
                    visitorCount);

            String  stayMsg = String.format(
                    Locale.getDefault(),
                    context.getString(R.string.msg_stay_count_count),
                    stayCount);

             disassembleView.setText(disassmebleMsg);
             lowPowerView.setText(lowPowerMsg);
             powerConsView.setText(powerConsMsg);
             visitorView.setText(visitorMsg);
             stayView.setText(stayMsg);

            int noCountClor = context.getResources().getColor(R.color.public_color_text_offline);
            int hasCountColor = context.getResources().getColor(R.color.public_color_text_support);

            // A count above zero uses the support colour and zero uses the offline colour; for
            // counts [0, 2, 0, 0, 1], only low power and stay are highlighted.
            disassembleView.setTextColor( disassmebleCount > 0 ? hasCountColor : noCountClor);
            lowPowerView.setTextColor( lowPowerCount > 0 ? hasCountColor : noCountClor);
            powerConsView.setTextColor( powerConsCount > 0 ? hasCountColor : noCountClor);
            visitorView.setTextColor( visitorCount > 0 ? hasCountColor : noCountClor);
            stayView.setTextColor( stayCount > 0 ? hasCountColor : noCountClor);
        }
    }

    /**
     * Inflated with no parent, and setCancelable(false) means the back key does not close the
     * dialog.
     */
    private void initView(final Context context){
        hideTitle();
        setCancelable(false);
        View root = LayoutInflater.from(context).inflate(R.layout.view_msg_importance_dialog, null);
        iconView = (ImageView)root.findViewById(R.id.imv_msg_icon);
        timeView = (TextView) root.findViewById(R.id.tv_msg_time);
        contentView = (TextView) root.findViewById(R.id.tv_msg_content);
        imageView = (ImageView) root.findViewById(R.id.imv_msg_image);
        disassembleView = (TextView)root.findViewById(R.id.tv_msg_disassemble);
        lowPowerView = (TextView)root.findViewById(R.id.tv_msg_low_power);
        powerConsView = (TextView)root.findViewById(R.id.tv_msg_power_cons);
        visitorView = (TextView)root.findViewById(R.id.tv_msg_visitor_msg);
        stayView = (TextView)root.findViewById(R.id.tv_msg_stay_alert);
        setContentView(root);
        setButtonTexts(context.getString(R.string.back_to_home),context.getString(R.string.view_detail));
        // Both buttons dismiss before acting; other button types are ignored.
        setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton:
                        MessageImportanceDialog.this.dismiss();
                        UsageReporter.reportAppBehavior("sy", "sy-xiaoxi", "sy-xiaoxi-tanchuangfanhui",1, "");
                        break;
                    case rightButton:
                        MessageImportanceDialog.this.dismiss();
                        AppNavigator.openMessageDetail(context,message);
                        UsageReporter.reportAppBehavior("sy", "sy-xiaoxi", "sy-xiaoxi-tanchuangfchakan",1, "");
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs last, after every view is bound and the buttons are configured.
        initViews();
    }
}
