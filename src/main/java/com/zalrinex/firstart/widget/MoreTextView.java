/*
 * A vertical layout that shows a block of text cut to a line limit, with a toggle label below it
 * that appears only when the text runs past that limit. The constructor builds the two TextViews,
 * reads color, size, line limit and initial text from XML attributes, then wires the toggle.
 * Clicking the toggle flips isExpand, notifies an optional OnStateChangeListener, and animates the
 * content height between maxLine lines and all lines over 350 ms. Line counts exist only after
 * layout, so visibility and height decisions are deferred with post() while the view is not yet
 * measured.
 */
package com.zalrinex.firstart.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrinex.firstart.R;

/**
 * 更多文字描述，超出指定行数后出现展开，收缩view
 */
public  class MoreTextView  extends LinearLayout{
	/**
	 * setText never leaves this null, but the XML path stores null when the text attribute is
	 * absent.
	 */
	protected String text="";
	protected TextView contentView;
	protected TextView expandTextView;
	protected ImageView expandView;
	protected int textColor;
	protected float textSize;
	/**
	 * Line limit for the collapsed state, 6 when the XML attribute is missing.
	 */
	protected int maxLine;
	/**
	 * True means all lines show; a click toggles it, and setText reads it to pick the target
	 * height.
	 */
	protected boolean isExpand=false;
	public int defaultTextColor=Color.BLACK;
	/**
	 * Passed as the default to getDimensionPixelSize, so 12 is taken as pixels, not sp.
	 */
	public int defaultTextSize=12;
	public int defaultLine=6;
	public OnStateChangeListener onStateChangeListener;

	/**
	 * Order matters: initalize creates the child views that initWithAttrs and bindListener then
	 * configure.
	 */
	public MoreTextView(Context context,AttributeSet attrs) {
		super(context, attrs);
		initalize();
		initWithAttrs(context,attrs);
		bindListener();
	}
	
	protected void initWithAttrs(Context context,AttributeSet attrs){
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.MoreTextStyle);
		int textColor=a.getColor(R.styleable.MoreTextStyle_textcolor1, defaultTextColor);
		// A pixel size, later applied with COMPLEX_UNIT_PX so the XML dimension is not scaled
		// twice.
		textSize=a.getDimensionPixelSize(R.styleable.MoreTextStyle_textsize1, defaultTextSize);
		maxLine=a.getInt(R.styleable.MoreTextStyle_maxlline, defaultLine);
		text=a.getString(R.styleable.MoreTextStyle_text);//直接从xml中获得text控件属性
		bindTextView(textColor,textSize,maxLine,text);
		// The TypedArray is recycled only after every attribute has been read.
		a.recycle();
	}
	/**
	 * textdescribe的view的结构:maxLine行+展开文字
	 */
	protected void initalize(){
		// Vertical order puts the content above the toggle label.
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		contentView=new TextView(getContext());
		LinearLayout.LayoutParams llpc=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		llpc.setMargins(0, 0, 0, 0);
		addView(contentView,llpc);
		
		expandTextView=new TextView(getContext());
		// 5 dp converted to pixels, used as the toggle's right margin.
		int padding=dip2px(getContext(),5);
		expandTextView.setText("展开阅读");
		LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, dip2px(getContext(),8), padding, 0);//给expandTextView设置margin
		addView(expandTextView,llp);
	}
	
	public void setExpandTextViewColor(int textColor){
		expandTextView.setTextColor(textColor);
	}

	protected void bindTextView(final int textColor,final float textSize,final int maxLine,String text){
		contentView.setTextColor(textColor);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		contentView.setText(text);
		post(new Runnable() {       //布局完成后执行，此时才能得到行数
				@Override
				public void run() {
					// Example: 8 lines with maxLine 6 shows the toggle; exactly 6 lines hides it.
					expandTextView.setVisibility(contentView.getLineCount()>maxLine?VISIBLE:GONE);
				}
			});
	} 
	
	protected void bindListener(){
		expandTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flipped before the listener runs, so the listener receives the new state.
					isExpand=!isExpand;
					if(onStateChangeListener!=null){
						onStateChangeListener.onStateChange(isExpand);
					}
					judgeExpandOrNot();
					
				} 	
		}); 
	}
	/**
	 * Animates the content height from its current value to the target for the new state.
	 */
	private void judgeExpandOrNot(){
			// Stopping a running animation lets a quick second click start from the height reached
			// so far.
			contentView.clearAnimation();  //清除动画
			final int startValue=contentView.getHeight();//得到当前高度
			final int durationMillis=350;
			// Target is lineHeight times lineCount when expanded, or times maxLine when collapsed.
			// Example: line height 40 px, 10 lines, maxLine 6 and a current height of 240 give an
			// expand delta of 400 - 240 = 160.
			int delta=isExpand?contentView.getLineHeight()*contentView.getLineCount()-startValue:contentView.getLineHeight()*maxLine-startValue;
			expandTextView.setText(isExpand?"收起":"展开阅读");
			Animation animation=new Animation(){
				// interpolatedTime runs from 0 to 1, so the last frame lands exactly on startValue
				// plus delta.
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					contentView.setHeight((int)(startValue+delta*interpolatedTime));//delta为最终效果大小与初始状态效果大小的差值
				}
			};
			animation.setDuration(durationMillis);
			contentView.startAnimation(animation);//不断地更改contentview的高度，才能够产生动画效果
	}
	
	public TextView getTextView(){
		return contentView;
	}
	/**
	 * Only stores the flag; height and label change on the next setText or click, so call this
	 * before setText when restoring a saved state.
	 */
	public void setIsExpand(boolean isExp){
		isExpand=isExp;
	}
	public void setText(CharSequence text){  //为textDescribe设置text
		// Null becomes an empty string, so the TextView never receives null.
		this.text=text==null?"":text.toString(); 
		contentView.setText(this.text);
		if(contentView.getLineCount()==0){//尚未布局，等布局完成后再计算
			post(new Runnable() {
					@Override
					public void run() {
						if(contentView.getLineCount()>maxLine){
							expandTextView.setVisibility(VISIBLE);
							final int startValue=contentView.getHeight();//得到当前高度
							int delta=isExpand?contentView.getLineHeight()*contentView.getLineCount()-startValue:contentView.getLineHeight()*maxLine-startValue;
							expandTextView.setText(isExpand?"收起":"展开阅读");
							// Sets the height at once, with no animation. startValue cancels out,
							// so the result is the target plus 3 px. Example: line height 40,
							// maxLine 6, collapsed, current 300 gives delta -60 and height 243.
							contentView.setHeight(startValue+3+delta);
						}else{
							expandTextView.setVisibility(GONE);
							// Short text gets exactly its own lines, e.g. 3 lines of 40 px give
							// 120.
							contentView.setHeight(contentView.getLineHeight()*contentView.getLineCount());
						}
					}
				});
		}else{
			// Already laid out, so the same decision as the posted branch runs at once.
			if(contentView.getLineCount()>maxLine){
				expandTextView.setVisibility(VISIBLE);
				int startValue=contentView.getHeight();//得到当前高度
				int delta=isExpand?contentView.getLineHeight()*contentView.getLineCount()-startValue:contentView.getLineHeight()*maxLine-startValue;
				expandTextView.setText(isExpand?"收起":"展开阅读");
				contentView.setHeight(startValue+3+delta);
			}else{
				expandTextView.setVisibility(GONE);
				contentView.setHeight(contentView.getLineHeight()*contentView.getLineCount());
			}
		
		}
	}
	
	/**
	 * Passing null turns callbacks off, since the click handler checks for null.
	 */
	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener){
		this.onStateChangeListener=onStateChangeListener;
	}
	
	/**
	 * Called after each toggle click with the state just set.
	 */
	public static interface OnStateChangeListener{
		void onStateChange(boolean isExpanded);
	}
	
	/**
	 * Rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, cast to 14.
	 */
	public static int dip2px(Context context,float dipValue) {   //dp转化为px
		final float scale=context.getResources().getDisplayMetrics().density;
		return (int)(dipValue*scale+0.5f);
	}  
}
