package com.brisara.comar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signature pad of the layout firma_serigrafica: finger strokes drawn in black on white. The
 * order screens read disegnato to tell whether anything was signed, and draw the view on a bitmap
 * that is printed.
 */
public class SimpleDrawingView extends View {

    /**
     * 0 until a touch draws on the pad, then 1.
     */
    int disegnato = 0;

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Wide enough to stay visible once the signature is scaled down to 200 px for the printer.
        paint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                // A dot for a plain tap.
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                return false;
        }
        disegnato = 1;
        invalidate();
        return true;
    }
}
