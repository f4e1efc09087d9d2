/*
 * Draws a week-and-day label followed by five stars, filled up to the progress value and hollow
 * after it, centred as one block. setGestateWeekInfo builds and measures the text and picks the
 * star bitmaps. onMeasure then places text and stars from those sizes, so info set after measuring
 * keeps the old layout until the next measure. Stars take red or black from isSelected() when the
 * info is set, while the text colour is checked on every draw.
 */
package org.dorraren.mamafan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.R;

/***
 * 显示怀孕周数
 */
public class GestateWeekView extends View
{
    private Paint paint;
    private String leftText;

    private float textX;
    private float textY;

    private float bitmapX;
    private float bitmapY;

    //填充的红色星星，中空的红色星星，填充的黑色星星，中空的黑色星星
    private Bitmap[] bitmaps = new Bitmap[4];
    /**
     * Star bitmaps in drawing order, rebuilt by each setGestateWeekInfo call.
     */
    private List<Bitmap> showBitmaps = new ArrayList<>();
    private int bitmapWidth;
    private int bitmapHeight;

    private int textWidth;
    private int textHeight;

    /**
     * Gap in pixels between the text and the first star.
     */
    private float textBitmapSpacing = 10;

    private float width;

    private float height;

    private GestateWeekInfo gestateWeekInfo;

    public GestateWeekView(Context context)
    {
        super(context);
        init();
    }

    public GestateWeekView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        paint = new Paint();
        // Size in pixels, not scaled for density.
        paint.setTextSize(20);
        paint.setColor(Color.BLACK);
        bitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.red_solid_star);
        bitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.red_star);
        bitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.black_solid_star);
        bitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.black_star);
        // Layout uses the first star's size for all four bitmaps.
        bitmapWidth = bitmaps[0].getWidth();
        bitmapHeight = bitmaps[0].getHeight();

    }

    public GestateWeekInfo getGestateWeekInfo()
    {
        return gestateWeekInfo;
    }

    public void setGestateWeekInfo(GestateWeekInfo gestateWeekInfo)
    {
        this.gestateWeekInfo = gestateWeekInfo;
        leftText = "孕" + gestateWeekInfo.getWeek() + "周  " + gestateWeekInfo.getDay() + "  天";

        //获取左边文字的高度和宽度
        Rect bounds = new Rect();
        paint.getTextBounds(leftText, 0, leftText.length(), bounds);
        textHeight = bounds.height();
        textWidth = bounds.width();
        showBitmaps.clear();
        int index = 0;
        // Example: progress 3 gives three filled then two hollow stars. A value above 5 gives that
        // many filled stars and no hollow ones; below 0 gives more than five hollow ones.
        for (int i = 0; i < gestateWeekInfo.getProgress(); i++)
        {
            index = isSelected() ? 0 : 2;
            showBitmaps.add(bitmaps[index]);
        }
        for (int i = 0; i < 5 - gestateWeekInfo.getProgress(); i++)
        {
            index = isSelected() ? 1 : 3;
            showBitmaps.add(bitmaps[index]);
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Centres text, spacing and five star widths together: with width 400, textWidth 120 and
        // 30-pixel stars, the block is 280, so textX is 60 and bitmapX is 190.
        textX = width / 2 - (textWidth + textBitmapSpacing + bitmapWidth * 5) / 2;
        // textY is a text baseline, so placing it half the text height below the centre roughly
        // centres the glyphs; textHeight / 2 uses integer division.
        textY = height / 2 + textHeight / 2;
        bitmapY = height / 2 - bitmapHeight / 2;
        bitmapX = textX + textWidth + textBitmapSpacing;

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (isSelected())
        {
            paint.setColor(Color.RED);
        } else
        {
            paint.setColor(Color.BLACK);
        }
        canvas.drawText(leftText, textX, textY, paint);
        for (int i = 0; i < showBitmaps.size(); i++)
        {
            // Stars sit side by side with no gap between them.
            float x = bitmapX + bitmapWidth * i;
            canvas.drawBitmap(showBitmaps.get(i), x, bitmapY, paint);
        }

    }
}
