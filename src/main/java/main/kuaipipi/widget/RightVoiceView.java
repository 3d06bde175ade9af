/*
 * Shows a voice-message bubble by inflating item_voice_detail_right into this RelativeLayout. The
 * bubble has an icon loaded through Universal Image Loader, a label whose width and text follow
 * the clip's duration, and the clip's file path kept as the label's tag.
 */
package main.kuaipipi.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shhzwl.main.R;

import main.kuaipipi.util.KuaipipiUtil;

public class RightVoiceView extends RelativeLayout {

	private ImageView image;
	private TextView tv;
	private ImageView image_anim;
	private DisplayImageOptions options;
    protected OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
		
		}
	};
	public RightVoiceView(Context context) {
		super(context);
		
		View view = LayoutInflater.from(context).inflate(R.layout.item_voice_detail_right, null);
		
		image = (ImageView) view.findViewById(R.id.image_icon);
		tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setOnClickListener(onClickListener);

		image_anim = (ImageView) view.findViewById(R.id.image_anim);


		addView(view);
	}
	
	public void setDisplayOptions(DisplayImageOptions option) {
        options = option;
    }

    public void setImageIcon(String iconURL, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(iconURL, image, options);
	}
	
	/**
	 * Width scales up to d = 60: d = 30 gives half of 150dp, and anything above 60 gives the full
	 * width. The label shows d in the same unit: 30 shows 30'.
	 */
	public void setVoiceDuration(int d) {

		// The 150dp cap is converted to pixels for the current screen density.
		int _width = KuaipipiUtil.dip2px(getContext(), 150);
		if(d <= 60) {
			// The multiplication comes before the division, so integer math keeps precision. With
			// a 300px cap and d = 45: 300 * 45 / 60 = 225px. A d of 0 gives width 0.
			tv.setWidth(_width * d / 60);
		} else {
			tv.setWidth(_width);
		}
		
		tv.setText(d + "'");
	}

	public void setVoiceFilePath(String path) {
		// The path is stored on the same label view that holds onClickListener.
		tv.setTag(path);
	}
}
