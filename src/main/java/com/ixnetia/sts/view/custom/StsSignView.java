/*
 * Captures handwritten strokes from touch events and turns them into a bitmap. Each stroke is kept
 * as a list of points; when the finger lifts, the stroke is smoothed into quadratic curves and
 * drawn into an offscreen bitmap, while onDraw shows that bitmap plus the stroke in progress. With
 * each finished stroke it stores the bounding box of every stroke drawn up to then, so undo,
 * resize and export can reuse the box without rescanning points. The offscreen canvas is built
 * only in onSizeChanged, so layout must run before a stroke ends or clear and stepBack are called.
 */
package com.ixnetia.sts.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnetia.sts.util.StsLogUtil;

import java.util.ArrayList;

/**
 * 签字面板
 */
public class StsSignView extends View {
    public static final float standardPaintStrokeWidth = 10f;  // 在标准屏幕像素下的线条粗细

    /**
     * Paint widths are scaled by getWidth() / 1080, so the default 10 draws 5 pixels wide on a
     * 540-pixel view.
     */
    public static final float standardCanvasWidth = 1080;  // 标准屏幕宽度，像素
    /**
     * Drawn into by touchUp, clear, stepBack and onSizeChanged; it always targets the current
     * bitmap, which those methods replace.
     */
    public Canvas canvas; // 画布
    public Bitmap bitmap; // 存手写的轨迹
    /**
     * The stroke in progress: touchDown replaces it, and onDraw and touchUp rebuild it from
     * points.
     */
    public Path path; // 手指滑过的轨迹

    public float posX; // 记录上次滑动时的坐标
    public float posY;

    /**
     * Unscaled reference width; calculationBoundary and getCropBitmap use it directly, while the
     * paint gets the width-scaled value.
     */
    public float paintStrokeWidth = standardPaintStrokeWidth; // 设置画笔线条的宽度，默认为标准屏幕宽度下的线条粗细
    /**
     * Read only when a bitmap is created, so a change shows at the next resize, clear, stepBack or
     * export.
     */
    public int imgBackgroundColor = Color.TRANSPARENT; // 设置画布背景颜色，默认透明
    public int paintColor = Color.BLACK; // 设置画笔的颜色,默认为黑色
    public Paint paint;

    public static void logI(String msg) {
        StsLogUtil.logI("StsSignView: " + msg);
    }

    // 保存每笔结束时的边界坐标，为了裁剪使用
    public ArrayList<SignViewSize> viewSizes = new ArrayList<>();

    /**
     * One entry per finished stroke, at the same index as its points in pointsArray; it holds the
     * combined box of all strokes up to that one, in view pixels.
     */
    public static class SignViewSize {
        public float left, right, top, bottom;

        public SignViewSize(float left, float right, float top, float bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    // 当前笔画的轨迹点
    public ArrayList<SignPoint> points = new ArrayList<>();
    // 包含轨迹的集合
    public ArrayList<ArrayList<SignPoint>> pointsArray = new ArrayList<>();
    /**
     * Set by the first move event and cleared only by clear, which stepBack also reaches; a tap
     * with no movement leaves it false.
     */
    public boolean isTouch = false;   // 是否有滑动书写
    /**
     * -1 marks an edge not yet set; calculationBoundary replaces it with the first accepted point,
     * and touchUp copies all four into viewSizes.
     */
    public float leftPoint = -1, rightPoint = -1, topPoint = -1, bottomPoint = -1;   // 记录坐标点，为了裁剪使用

    public static class SignPoint {
        public float x;
        public float y;

        public SignPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public StsSignView(Context context) {
        super(context);
        init();
    }

    public StsSignView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public StsSignView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    /**
     * Called by every constructor; the paint's stroke width is set later, in onSizeChanged, once
     * the view width is known.
     */
    public void init() {
        logI(" ");
        logI("init()");
        paint = new Paint(); // 创建画笔并设置相关属性
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(paintColor);
    }

    /**
     * Builds a new bitmap at the new size, which drops the old pixels. When there was an earlier
     * size, it scales every stored point and box by the size change and redraws all strokes, so
     * they keep their place relative to the view.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        logI(" ");
        logI("onSizeChanged()");
        logI("画笔直径 = " + (this.paintStrokeWidth / (standardCanvasWidth / getWidth())));
        logI("width = " + w);
        logI("height = " + h);
        logI("oldWidth = " + oldw);
        logI("oldHeight = " + oldh);
        logI("面板宽度 = " + getWidth());
        logI("面板高度 = " + getHeight());
        // A 1080-wide view uses paintStrokeWidth as is; a 2160-wide view draws 10 as 10 / (1080 /
        // 2160) = 20 pixels.
        paint.setStrokeWidth(this.paintStrokeWidth / (standardCanvasWidth / getWidth()));
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(imgBackgroundColor);
        //获取更高质量渲染的效果，画笔会清晰
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

        //尺寸变化时，按比例重绘已有笔迹
        if (oldw != 0 && oldh != 0) {
            //宽高变化的比例
            float ratioHeight = (float) oldh / h;
            // Old size divided by new, so dividing by it rescales: shrinking from 1080 to 540
            // gives 2, and a point at x=800 moves to 400.
            float ratioWidth = (float) oldw / w;
            logI("宽度变化比例 = " + ratioWidth);
            logI("高度变化比例 = " + ratioHeight);

            // Reads viewSizes by the same index, which works because touchUp, stepBack and clear
            // always change both lists together.
            for (int i = 0; i < pointsArray.size(); i++) {
                //界面size重新设定
                SignViewSize s = viewSizes.get(i);
                s.right = s.right / ratioWidth;
                s.left = s.left / ratioWidth;
                s.top = s.top / ratioHeight;
                s.bottom = s.bottom / ratioHeight;
                //绘制图像
                ArrayList<SignPoint> ps = pointsArray.get(i);
                Path path = new Path();
                float oldX = 0, oldY = 0;
                for (int j = 0; j < ps.size(); j++) {
                    //改变坐标
                    SignPoint p = ps.get(j);
                    p.x = p.x / ratioWidth;
                    p.y = p.y / ratioHeight;
                    if (j == 0) {
                        oldX = p.x;
                        oldY = p.y;
                        path.moveTo(oldX, oldY);
                    } else {
                        // Each earlier sample is a control point and the midpoint to the next
                        // sample is the end point, so the curve runs through midpoints and stops
                        // halfway between the last two samples; a one-point stroke gives only a
                        // moveTo.
                        path.quadTo(oldX, oldY, (p.x + oldX) / 2, (p.y + oldY) / 2);
                        oldX = p.x;
                        oldY = p.y;
                    }
                }
                canvas.drawPath(path, paint);
            }

            // The live bound fields were not scaled above, so they are reloaded from the last
            // scaled entry, which covers all strokes.
            if (viewSizes.size() > 0) {
                SignViewSize s = viewSizes.get(viewSizes.size() - 1);
                leftPoint = s.left;
                rightPoint = s.right;
                topPoint = s.top;
                bottomPoint = s.bottom;
            }
        }
    }

    // 接口，清空画布及所有轨迹
    public void clear() {
        isTouch = false;
        leftPoint = -1;
        rightPoint = -1;
        topPoint = -1;
        bottomPoint = -1;
        // A new bitmap instead of erasing the old one; canvas must already exist, so onSizeChanged
        // has to have run first.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.drawColor(imgBackgroundColor);
        //获取更高质量的渲染效果，画笔会清晰
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

        viewSizes.clear();
        pointsArray.clear();
        // Clearing points too stops onDraw from showing a stroke in progress.
        points.clear();
        invalidate(); // 刷新
    }

    // 撤销最后一笔，只剩一笔时清空画布
    public void stepBack() {
        // With one stroke left, or none, undo does the same as clear, which also resets isTouch.
        if (pointsArray.size() > 1) {
            //清除本次记录
            int lastIndex = pointsArray.size() - 1;
            viewSizes.remove(lastIndex);
            pointsArray.remove(lastIndex);

            //以前一笔的边界记录作为当前边界
            SignViewSize size = viewSizes.get(lastIndex - 1);
            leftPoint = size.left;
            rightPoint = size.right;
            topPoint = size.top;
            bottomPoint = size.bottom;

            // Undo works by redrawing: a fresh background bitmap, then every remaining stroke
            // replayed from its stored points, which are already in view coordinates.
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            canvas.drawColor(imgBackgroundColor);
            //获取更高质量渲染的效果，画笔会清晰
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

            //重绘剩余的笔迹
            for (int i = 0; i < pointsArray.size(); i++) {
                ArrayList<SignPoint> ps = pointsArray.get(i);
                Path path = new Path();
                float oldX = 0, oldY = 0;
                for (int j = 0; j < ps.size(); j++) {
                    SignPoint p = ps.get(j);
                    if (j == 0) {
                        oldX = p.x;
                        oldY = p.y;
                        path.moveTo(oldX, oldY);
                    } else {
                        path.quadTo(oldX, oldY, (p.x + oldX) / 2, (p.y + oldY) / 2);
                        oldX = p.x;
                        oldY = p.y;
                    }
                }
                canvas.drawPath(path, paint);
            }
            // points normally still refers to the list just removed, so clearing it keeps onDraw
            // from drawing the undone stroke again.
            points.clear();
            invalidate();
        } else {
            clear();
        }
    }

    public boolean isTouch() {
        return isTouch;
    }

    // 接口，设置画笔线条的宽度
    public void setPaintStrokeWidth(float strokeWidth) {
        // Widths of zero or less are ignored; the paint is updated only once the view has a width,
        // otherwise onSizeChanged applies it.
        if (strokeWidth > 0) {
            this.paintStrokeWidth = strokeWidth;
            if (paint != null && getWidth() != 0) {
                paint.setStrokeWidth(this.paintStrokeWidth / (standardCanvasWidth / getWidth()));
            }
        }
    }

    // 接口，设置画布背景颜色
    public void setImgBackgroundColor(int color) {
        this.imgBackgroundColor = color;
    }

    // 接口，设置画笔的颜色
    public void setPaintColor(int color) {
        // Affects strokes drawn from now on; stepBack and resize redraw every stored stroke, so
        // they also take the new color.
        this.paintColor = color;
        if (paint != null) {
            paint.setColor(paintColor);
        }
    }

    // 更新笔迹的边界坐标，越界的点不计入
    private void calculationBoundary(float x, float y) {
        // Uses the unscaled width, so a point nearer an edge than half of it is left out of the
        // bounds but is still recorded and drawn.
        float halfStrokeWidth = paintStrokeWidth / 2f;
        if (x - halfStrokeWidth < 0 || x + halfStrokeWidth > getWidth() ||
                y - halfStrokeWidth < 0 || y + halfStrokeWidth > getHeight()) {
            return;
        }
        // Example: accepted points at x=100, then x=40, give left 40 and right 100.
        if (this.leftPoint == -1 || (x < this.leftPoint && x >= 0)) {
            leftPoint = x;
        }
        if (this.rightPoint == -1 || (x > this.rightPoint && x <= getWidth())) {
            rightPoint = x;
        }
        if (this.topPoint == -1 || (y < this.topPoint && y >= 0)) {
            topPoint = y;
        }
        if (this.bottomPoint == -1 || (y > this.bottomPoint && y <= getHeight())) {
            bottomPoint = y;
        }
    }

    // 手指触摸 Down
    public void touchDown(MotionEvent event) {
        // Starts a new list rather than clearing the old one, because the finished stroke's list
        // is now held in pointsArray.
        path = new Path();
        posX = event.getX();
        posY = event.getY();
        calculationBoundary(posX, posY);
        points = new ArrayList<>();
        SignPoint signPoint = new SignPoint(posX, posY);
        points.add(signPoint);
    }

    // 手指移动
    private void touchMove(MotionEvent event) {
        // Only movement marks the panel as written on.
        isTouch = true;
        float x = event.getX();
        float y = event.getY();
        calculationBoundary(x, y);
        posX = x;
        posY = y;
        SignPoint signPoint = new SignPoint(x, y);
        points.add(signPoint);
    }

    // 手指弹起，保存本笔轨迹并画到画布上
    public void touchUp() {
        // Stores the bounds after this stroke, including all earlier ones; if no point passed the
        // edge test, the box equals the previous entry, or all -1 for a first stroke.
        SignViewSize signViewSize = new SignViewSize(leftPoint, rightPoint, topPoint, bottomPoint);
        viewSizes.add(signViewSize);

        // Commits the smoothed stroke to the offscreen bitmap, so later frames show it through
        // bitmap.
        if (path != null && points.size() > 0) {
            path.reset();
            float oldX = points.get(0).x;
            float oldY = points.get(0).y;
            path.moveTo(oldX, oldY);
            for (int i = 1; i < points.size(); i ++) {
                SignPoint p = points.get(i);
                float x = (p.x + oldX) / 2;
                float y = (p.y + oldY) / 2;
                path.quadTo(oldX, oldY, x, y);
                oldX = p.x;
                oldY = p.y;
            }
            canvas.drawPath(path, paint);
        }

        // The same list stays in points, so onDraw keeps drawing it over the bitmap until the next
        // touchDown, clear or stepBack.
        pointsArray.add(points);
    }

    // 将多条轨迹的坐标换算到输出图片中，生成居中缩放后的签字图片
    // containerWidth、containerHeight 为输出图片的宽高
    public Bitmap getCropBitmap(int containerWidth, int containerHeight) {
        // Non-positive sizes skip the export and return the view's own bitmap.
        if (containerWidth > 0 && containerHeight > 0) {
            int size = viewSizes.size();
            // Without a finished stroke the image is empty: the background alone.
            if (size == 0) {
                Bitmap empty = Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.ARGB_8888);
                empty.eraseColor(imgBackgroundColor);
                return empty;
            }
            // The last entry is the box of every stroke, so one lookup gives the whole signature.
            SignViewSize s = viewSizes.get(size - 1);
            float left = s.left;
            float right = s.right;
            float top = s.top;
            float bottom = s.bottom;
            // Grows the box by half the reference width on each side; x and y become the crop
            // origin in view pixels.
            int x = (int) (left - (paintStrokeWidth / 2));
            int y = (int) (top - (paintStrokeWidth / 2));
            int cropWidth = (int) (right - left + paintStrokeWidth);
            int cropHeight = (int) (bottom - top + paintStrokeWidth);
            logI("签字范围 ：width = " + cropWidth + " ；height = " + cropHeight);

            // 宽度方向的缩放倍数
            int multipleWidth = 1;
            // Ceiling division: a 500-wide crop in 300 gives 2. A crop that fits keeps 1, so the
            // signature is shrunk by whole factors and never enlarged.
            if (cropWidth > containerWidth) {
                multipleWidth = cropWidth / containerWidth;
                if (cropWidth % containerWidth > 0) {
                    multipleWidth += 1;
                }
            }
            // 高度方向的缩放倍数
            int multipleHeight = 1;
            if (cropHeight > containerHeight) {
                multipleHeight = cropHeight / containerHeight;
                if (cropHeight % containerHeight > 0) {
                    multipleHeight += 1;
                }
            }
            // 取较大的倍数，保证签字完整放入
            int multiple = Math.max(multipleWidth, multipleHeight);
            logI("倍数 ：multipleWidth = " + multipleWidth + " ；multipleHeight = " + multipleHeight);

            // Spare room in the enlarged container, split between both sides to centre the
            // signature. A 500x200 crop in 300x100 gives multiple 2, differences 100 and 0, and
            // the crop's left edge lands at x = (0 + 50) / 2 = 25.
            float differenceW = (containerWidth * multiple) - cropWidth;
            float differenceH = (containerHeight * multiple) - cropHeight;
            logI("宽高差值 ：w = " + differenceW + " ；h = " + differenceH);

            logI("扩大画布 ：width = " + (containerWidth * multiple) + " ；height = " + (containerHeight * multiple));

            // 重新设置画笔粗细
            paint.setStrokeWidth((paintStrokeWidth / (standardCanvasWidth / getWidth())) / multiple);

            // 创建裁剪画布
            Bitmap cropBitmap = Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.ARGB_8888);
            Canvas cropCanvas = new Canvas(cropBitmap);


            cropCanvas.drawColor(imgBackgroundColor);
            cropCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));


            // 把所有笔迹平移居中并按倍数缩小后重绘
            for (int i = 0; i < pointsArray.size(); i++) {
                ArrayList<SignPoint> pointArray = pointsArray.get(i);
                Path path = new Path();
                float oldX = 0, oldY = 0;
                for (int j = 0; j < pointArray.size(); j++) {
                    SignPoint p = pointArray.get(j);
                    // Output-image coordinates; the stored points keep the view's.
                    float px = (p.x - x + (differenceW / 2f)) / multiple;
                    float py = (p.y - y + (differenceH / 2f)) / multiple;

                    if (j == 0) {
                        oldX = px;
                        oldY = py;
                        path.moveTo(oldX, oldY);
                    } else {
                        path.quadTo(oldX, oldY, (px + oldX) / 2, (py + oldY) / 2);
                        oldX = px;
                        oldY = py;
                    }
                }
                cropCanvas.drawPath(path, paint);
            }

            logI("最终生成 ：width = " + cropBitmap.getWidth() + " ；height = " + cropBitmap.getHeight());
            // The view's own stroke width again, for the strokes drawn after this.
            paint.setStrokeWidth(paintStrokeWidth / (standardCanvasWidth / getWidth()));

            // Only the paint's width was changed; stored points, bounds and the view bitmap are
            // left as they were, so the export can be repeated.
            return cropBitmap;
        }
        return bitmap;
    }

    // 处理按下、移动、抬起事件
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An extra finger's down and up carry pointer bits and fall to default, as does a cancel,
        // so a cancelled gesture never reaches touchUp.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
            default:
                break;
        }
        // Redraws after each event so onDraw shows the stroke in progress.
        invalidate();
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint != null) {
            // 先画已保存的笔迹
            if (bitmap != null) {
                // Finished strokes come from the offscreen bitmap, so onDraw never replays the
                // stored strokes.
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
            // 显示当前操作
            if (path != null && points.size() > 0) {
                path.reset();
                float oldX = points.get(0).x;
                float oldY = points.get(0).y;
                path.moveTo(oldX, oldY);
                for (int i = 1; i < points.size(); i ++) {
                    SignPoint p = points.get(i);
                    float x = (p.x + oldX) / 2;
                    float y = (p.y + oldY) / 2;
                    path.quadTo(oldX, oldY, x, y);
                    oldX = p.x;
                    oldY = p.y;
                }
                canvas.drawPath(path, paint);
            }
        }
    }
}
