/*
 * Draws one anti-aliased ring centred in the view. Its stroke width, radius, colour and alpha are
 * read once from the FamilyCircle styleable attributes when the view is built, and the setters can
 * change them later. onDraw reads these fields each time it runs, but no setter asks for a redraw,
 * so callers change values and then call startInvalidate to see the result.
 */
package com.valmezo.netphone.ui.activity.onekeyvisit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valmezo.shouyiwang.R;

public class FamilyCircle extends View {

    private Paint paint = new Paint();

    private int circleColor;
    private float circleWidth;
    private float radiusF;
    private int circleAlpha;
    private int style;
    private static final String TAG = "FamilyCircle";
    public int getCircleAlpha() {
        return circleAlpha;
    }

    public void setCircleAlpha(int circleAlpha) {
        this.circleAlpha = circleAlpha;
    }

    public FamilyCircle(Context context) {
        this(context, null);
    }

    public FamilyCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamilyCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.FamilyCircle);

        // Attributes are read by their index in the styleable array. Missing ones fall back to 5
        // px for width and radius, blue, full alpha 255 and style 0.
        circleWidth = mTypedArray.getDimension(2, 5);
        style = mTypedArray.getInt(5, 0);
        radiusF = mTypedArray.getDimension(4, 5);
        circleColor = mTypedArray.getColor(0, Color.BLUE);
        circleAlpha = mTypedArray.getInt(1,255);

        // The TypedArray must be recycled only after every read above, because values cannot be
        // read from it once it is recycled.
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth()/2; //获取圆心的x坐标
        int centerY = getHeight()/2; //获取圆心的y坐标
        // The float radius is truncated, so 12.7 becomes 12. The stroke is centred on this radius,
        // so with width 5 the ring covers 9.5 to 14.5 px from the centre.
        int radius = (int) (radiusF); //圆环的半径

        paint.setColor(circleColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(circleWidth); //设置圆环的宽度
        // Alpha must be set after setColor, because setColor also replaces the paint's alpha with
        // the colour's own. Setting it afterwards lets circleAlpha win.
        paint.setAlpha(circleAlpha); //设置alpha值
        paint.setAntiAlias(true); //消除锯齿



        canvas.drawCircle(centerX, centerY, radius, paint); //画出圆环
        Log.d(TAG,"centerX=" + centerX + "|centerY=" + centerY + "|radius=" + radius);
    }

    /**
     * 获取圆环颜色
     */
    public int getCricleColor() {
        return circleColor;
    }

    /**
     * 设置圆环颜色
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    /**
     * 获得圆环宽度
     */
    public float getRoundWidth() {
        return circleWidth;
    }

    /**
     * 设置圆环的宽度
     * @param roundWidth 圆环的宽度
     */
    public void setRoundWidth(float roundWidth) {
        this.circleWidth = roundWidth;
    }

    public float getRadiusF() {
        return radiusF;
    }

    public void setRadiusF(float radiusF) {
        this.radiusF = radiusF;
    }

    //触发下一次绘制
    public void startInvalidate(){
        this.invalidate();
    }
}
