/*
 * Turns touches into strokes stored in SharePadMgr as fractions of the board and paints them back
 * through toX and toY, so a stroke lands on the same spot of the page at any view size, zoom or
 * pan. onTouchEvent gives the eraser only to the lower layer and the pen, shapes and text only to
 * the upper one. The upper layer keeps an unfinished stroke in current until the finger lifts, and
 * only then does addStroke store it. When zoomed with the mouse tool, the upper layer pans and
 * reports each step through PaintPadMoveInterface. setPadMgr must come before any touch or draw.
 */
package com.belbezo.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbezo.entity.ToolsFormType;
import com.belbezo.entity.ToolsPenType;
import com.belbezo.entity.ToolsType;
import com.belbezo.interfaces.EditTextInputControl;
import com.belbezo.interfaces.PaintPadActionUp;
import com.belbezo.manage.SharePadMgr;

/**
 * One layer of a drawing board over a page. The top layer (drawShow true) takes the pen, the text
 * and the shapes and shows the stroke being drawn; the layer below shows the page's strokes from
 * SharePadMgr and takes the eraser. The board is drawSize, centred, zoomed 1 to 3 times from its
 * top left corner and panned (by dragging with the mouse tool) within its zoomed size.
 */
public class PaintPad extends View {

    /** Sizes are tool bar units: a unit is one pixel of a board this wide. */
    private static final float REFERENCE_WIDTH = 960f;

    /**
     * Receives each pan step in pixels: the same dx and dy this layer has just applied to itself.
     */
    public interface PaintPadMoveInterface {
        void onTouchMove(float darwOffsetX, float paintOffsetY);
    }

    /**
     * Source and store of every stroke; touches, erasing and onDraw all dereference it, so it must
     * be set first.
     */
    protected SharePadMgr padMgr;
    private boolean drawShow;
    private Activity mActivity;
    private PaintPadMoveInterface moveInterface;
    private PaintPadActionUp actionUp;
    private EditTextInputControl textInput;
    private PopupWindow inputPop;

    /**
     * The tool settings are read from GlobalToolsType once, when the pad is built; later tool bar
     * changes reach this pad only through the setters below.
     */
    private ToolsType toolsType = GlobalToolsType.global_type;
    /**
     * Starts true, so the pad only pans and never draws until setHideDraw(false) is called.
     */
    private boolean hideDraw = true;
    private int penColor = GlobalToolsType.global_pencolor;
    private ToolsPenType penType = GlobalToolsType.global_pentype;
    private int penSize = GlobalToolsType.global_pensize;
    private int fontColor = GlobalToolsType.global_fontcolor;
    private int fontSize = GlobalToolsType.global_fontsize;
    private int formColor = GlobalToolsType.global_formcolor;
    private ToolsFormType formType = GlobalToolsType.global_formtype;
    private int formSize = GlobalToolsType.global_formsize;
    private int eraserSize = GlobalToolsType.global_erasersize;

    /**
     * A value of 0 means unset; boardWidth and boardHeight then fall back to the view's own size.
     */
    private int drawWidth, drawHeight;
    /**
     * offsetX and offsetY are the pan in pixels; moveBy keeps each one between minus (zoom - 1)
     * times the board size and 0.
     */
    private float zoom = 1f, offsetX, offsetY;
    /**
     * The previous touch point; each ACTION_MOVE pans by the distance from it.
     */
    private float lastX, lastY;
    /**
     * The stroke being drawn on the top layer. It is not in padMgr until the finger lifts, and
     * changing the tool or hiding drawing discards it.
     */
    private SharePadMgr.Stroke current;
    /**
     * A single Paint is reused for every stroke; drawStroke resets its colour, width and style
     * each time.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PaintPad(Context context) {
        super(context);
        // Round caps and joins stop freehand segments from showing notches where they meet.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPadMgr(SharePadMgr padMgr) {
        this.padMgr = padMgr;
        padMgr.addPad(this);
    }

    public void setDrawShow(boolean drawShow) {
        this.drawShow = drawShow;
    }

    public void setContext(Context context) {
        // Any other kind of context leaves mActivity as it was; without an activity, openTextInput
        // does nothing.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    /** The text tool types into a box that opens at the bottom of this activity. */
    public void initInputPop(Activity activity) {
        this.mActivity = activity;
    }

    public void setPaintPadMoveInterface(PaintPadMoveInterface moveInterface) {
        this.moveInterface = moveInterface;
    }

    public void setmPaintPadActionUp(PaintPadActionUp actionUp) {
        this.actionUp = actionUp;
    }

    public void setmEditTextInputControl(EditTextInputControl textInput) {
        this.textInput = textInput;
    }

    /** Moves the board by the other layer's drag (dx, dy). */
    public void SyncOffset(float dx, float dy) {
        moveBy(dx, dy);
    }

    public void setDrawSize(int width, int height) {
        drawWidth = width;
        drawHeight = height;
        // Clamps the pan again so that it still fits the new board size.
        LargeOrSmallView();
    }

    public void LargeOrSmallView() {
        moveBy(0, 0);
    }

    public float LargeOrSmallView(float scale) {
        // Not clamped here; only the boolean overload keeps the zoom between 1 and 3.
        zoom = scale;
        LargeOrSmallView();
        return zoom;
    }

    /** Zooms in or out by half a step, within 1 and 3; returns the new zoom. */
    public float LargeOrSmallView(boolean enlarge) {
        // Example: at 2.8, enlarging gives min(3, 3.3) = 3; at 1, shrinking gives max(1, 0.5) = 1.
        return LargeOrSmallView(Math.max(1f, Math.min(3f, zoom + (enlarge ? 0.5f : -0.5f))));
    }

    public float getdbZoomScale() {
        return zoom;
    }

    /** Pixels of a tool bar unit on this board, unzoomed. */
    public float penWidthRatio() {
        // Example: a 1920-pixel board gives 2, so pen size 10 draws 20 pixels wide before zoom.
        return boardWidth() / REFERENCE_WIDTH;
    }

    public void setToolsType(ToolsType toolsType) {
        this.toolsType = toolsType;
        // Drops any unfinished stroke instead of finishing it with the new tool.
        current = null;
        invalidate();
    }

    public void setHideDraw(boolean hideDraw) {
        this.hideDraw = hideDraw;
        current = null;
        invalidate();
    }

    /** Erases this page's strokes for everyone. */
    public void clearEvent() {
        padMgr.clearPage(pageKey());
    }

    public void setmToolsEraserWidth(int width) {
        eraserSize = width;
    }

    public void setmToolsPenColor(int color) {
        penColor = color;
    }

    public void setmToolsPenType(ToolsPenType type) {
        penType = type;
    }

    public void setmToolsPenProgress(int progress) {
        penSize = progress;
    }

    public void setmToolsFontColor(int color) {
        fontColor = color;
    }

    public void setmToolsFontSize(int size) {
        fontSize = size;
    }

    public void setmToolsFormColor(int color) {
        formColor = color;
    }

    public void setmToolsFormType(ToolsFormType type) {
        formType = type;
    }

    public void setmToolsFormWidth(int width) {
        formSize = width;
    }

    /** The board these strokes belong to: the page shown. */
    protected String pageKey() {
        return padMgr.currentPage();
    }

    protected boolean isDrawShow() {
        return drawShow;
    }

    /** A stroke from another user: the layer below shows its writer where it ends. */
    public void onRemoteStroke(SharePadMgr.Stroke stroke) {
        int n = stroke.points.length;
        // Needs at least one full x,y pair. Only the lower layer reports, and only for strokes on
        // the page it shows; the point given is the stroke's last pair in screen pixels.
        if (!drawShow && actionUp != null && n >= 2 && stroke.page.equals(pageKey())) {
            actionUp.drawActionUp(new PointF(toX(stroke.points[n - 2]), toY(stroke.points[n - 1])), stroke.peerId);
        }
    }

    protected float boardWidth() {
        // Falls back to the view's width until setDrawSize gives a positive width.
        return drawWidth > 0 ? drawWidth : getWidth();
    }

    protected float boardHeight() {
        return drawHeight > 0 ? drawHeight : getHeight();
    }

    protected float toX(float fraction) {
        // Centres the board in the view, adds the pan, then scales. Example: a 1000-pixel view, an
        // 800-pixel board, zoom 2, offsetX -300 and fraction 0.5 give 100 - 300 + 800 = 600.
        return (getWidth() - boardWidth()) / 2 + offsetX + fraction * boardWidth() * zoom;
    }

    protected float toY(float fraction) {
        return (getHeight() - boardHeight()) / 2 + offsetY + fraction * boardHeight() * zoom;
    }

    private float fromX(float x) {
        // The inverse of toX: it turns a touch pixel into a fraction of the board, 0 at its left
        // edge and 1 at its right, at any zoom.
        return (x - toX(0)) / (boardWidth() * zoom);
    }

    private float fromY(float y) {
        return (y - toY(0)) / (boardHeight() * zoom);
    }

    private void moveBy(float dx, float dy) {
        // At zoom 1 the range is 0 to 0, so the board cannot pan. At zoom 2 on an 800-pixel board,
        // offsetX stays between -800 and 0, so the zoomed board always covers its unzoomed area.
        offsetX = Math.min(0, Math.max(-(zoom - 1) * boardWidth(), offsetX + dx));
        offsetY = Math.min(0, Math.max(-(zoom - 1) * boardHeight(), offsetY + dy));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        // With drawing hidden or the mouse tool on, touches only pan, and only on the top layer of
        // a zoomed board. In every other case, returning false lets the touch reach the views
        // below.
        if (hideDraw || toolsType == ToolsType.defaule) {
            if (!drawShow || zoom <= 1f) {
                return false;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                moveBy(x - lastX, y - lastY);
                if (moveInterface != null) {
                    moveInterface.onTouchMove(x - lastX, y - lastY);
                }
            }
            // Updated on every action, ACTION_DOWN included, so the first move pans from where the
            // finger landed.
            lastX = x;
            lastY = y;
            return true;
        }
        // The top layer refuses the eraser and the lower layer refuses every other tool, so each
        // tool is handled by one of the two layers only.
        if (!padMgr.canDraw() || drawShow == (toolsType == ToolsType.eraser)) {
            return false;
        }
        if (toolsType == ToolsType.eraser) {
            // Erases on every action, whether down, move or up, so dragging wipes a trail.
            erase(x, y);
        } else if (toolsType == ToolsType.font) {
            if (action == MotionEvent.ACTION_UP) {
                // The text input opens where the finger lifts, not where it lands.
                openTextInput(x, y);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            current = new SharePadMgr.Stroke();
            current.page = pageKey();
            boolean pen = toolsType == ToolsType.pen;
            current.tool = pen ? penType.name() : formType.name();
            current.color = pen ? penColor : formColor;
            current.size = pen ? penSize : formSize;
            // The start point is stored twice, so from the first event the array always holds both
            // a first and a last pair.
            current.points = new float[]{fromX(x), fromY(y), fromX(x), fromY(y)};
        } else if (current != null) {
            float[] points = current.points;
            // Freehand pens grow the array by one pair per event. Lines, arrows and shapes keep
            // four numbers and overwrite the last pair, so they hold the start and the current
            // end. Example: after a down and two moves, a fountain pen holds 8 numbers and a
            // rectangle still holds 4.
            if (ToolsPenType.fountainPen.name().equals(current.tool) || ToolsPenType.highlighter.name().equals(current.tool)) {
                points = new float[points.length + 2];
                System.arraycopy(current.points, 0, points, 0, current.points.length);
            }
            points[points.length - 2] = fromX(x);
            points[points.length - 1] = fromY(y);
            current.points = points;
            if (action == MotionEvent.ACTION_UP) {
                // Only a finished stroke is stored, on ACTION_UP, and its end point is the lift
                // position.
                padMgr.addStroke(current);
                current = null;
            }
        }
        // Redraws so that the top layer shows the stroke as it grows.
        invalidate();
        return true;
    }

    /** Erases every stroke of the page that passes under the eraser at (x, y). */
    private void erase(float x, float y) {
        // eraserSize is a diameter in tool bar units. Example: 30 on a 1920-pixel board at zoom 1
        // gives a radius of 30 * 2 * 1 / 2 = 30 pixels.
        float radius = eraserSize * penWidthRatio() * zoom / 2;
        for (SharePadMgr.Stroke stroke : padMgr.getStrokes(pageKey())) {
            // Only the stored points are tested, not the segments between them; the first hit
            // removes the stroke and stops testing it.
            for (int i = 0; i + 1 < stroke.points.length; i += 2) {
                if (Math.hypot(toX(stroke.points[i]) - x, toY(stroke.points[i + 1]) - y) <= radius) {
                    padMgr.removeStroke(stroke);
                    break;
                }
            }
        }
    }

    private void openTextInput(float x, float y) {
        if (mActivity == null || textInput == null) {
            return;
        }
        // The spot is kept as board fractions taken now, so later pans or zooms do not move where
        // the text lands.
        final float fx = fromX(x), fy = fromY(y);
        // Passes the screen point, the font size in pixels at the current zoom, and the colour, so
        // a preview of the text can be shown.
        textInput.showTextInput(x, y, (int) (fontSize * penWidthRatio() * zoom), fontColor);
        final EditText edit = new EditText(mActivity);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies each edit into the preview.
                textInput.changeTextInput(s.toString());
            }
        });
        TextView done = new TextView(mActivity);
        done.setText(android.R.string.ok);
        done.setPadding(24, 0, 24, 0);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commitText(fx, fy, edit.getText().toString());
            }
        });
        LinearLayout box = new LinearLayout(mActivity);
        box.setBackgroundColor(0xFFFFFFFF);
        box.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        box.addView(done);
        // The last argument makes the popup focusable, so the EditText can take keyboard input.
        inputPop = new PopupWindow(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        inputPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The preview is removed however the popup closes, including after a commit.
                textInput.removeEditText();
            }
        });
        // Anchored to the bottom of the activity's window.
        inputPop.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** Puts the typed text on the page at (fx, fy), fractions of the board. */
    private void commitText(float fx, float fy, String text) {
        // Empty text adds no stroke, but the input still closes.
        if (text.length() > 0) {
            SharePadMgr.Stroke stroke = new SharePadMgr.Stroke();
            stroke.page = pageKey();
            stroke.tool = "text";
            stroke.color = fontColor;
            stroke.size = fontSize;
            // A text stroke has a single point, the spot that was tapped; drawStroke puts the
            // baseline one font size below it.
            stroke.points = new float[]{fx, fy};
            stroke.text = text;
            padMgr.addStroke(stroke);
        }
        inputPop.dismiss();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The lower layer paints every stored stroke of the page and the top layer paints only the
        // unfinished one, so no stroke is drawn by both layers.
        if (!drawShow) {
            for (SharePadMgr.Stroke stroke : padMgr.getStrokes(pageKey())) {
                drawStroke(canvas, stroke);
            }
        } else if (current != null) {
            drawStroke(canvas, current);
        }
    }

    private void drawStroke(Canvas canvas, SharePadMgr.Stroke stroke) {
        float[] p = stroke.points;
        float scale = penWidthRatio() * zoom;
        paint.setColor(stroke.color);
        // At least one pixel wide, so a small size on a small board still shows.
        paint.setStrokeWidth(Math.max(1f, stroke.size * scale));
        paint.setStyle(Paint.Style.STROKE);
        float x0 = toX(p[0]), y0 = toY(p[1]), x1 = toX(p[p.length - 2]), y1 = toY(p[p.length - 1]);
        // Normalised so that a shape dragged up or to the left still gives a rectangle with
        // positive width and height.
        RectF box = new RectF(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
        switch (stroke.tool) {
            case "text":
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(stroke.size * scale);
                // The baseline sits one font size below the tapped point, so the text hangs down
                // from where it was placed.
                canvas.drawText(stroke.text, x0, y0 + stroke.size * scale, paint);
                break;
            case "line":
                canvas.drawLine(x0, y0, x1, y1, paint);
                break;
            case "arrow":
                canvas.drawLine(x0, y0, x1, y1, paint);
                double angle = Math.atan2(y1 - y0, x1 - x0);
                // Each head line is four stroke widths long and drawn at plus and minus 150
                // degrees from the shaft, so it points back from the tip. Example: a shaft going
                // right (angle 0) gets lines going back up-left and down-left.
                float head = paint.getStrokeWidth() * 4;
                for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                    canvas.drawLine(x1, y1, x1 + head * (float) Math.cos(angle + side), y1 + head * (float) Math.sin(angle + side), paint);
                }
                break;
            case "solid_rectangle":
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(box, paint);
                break;
            case "hollow_rectangle":
                canvas.drawRect(box, paint);
                break;
            case "solid_circle":
                paint.setStyle(Paint.Style.FILL);
                canvas.drawOval(box, paint);
                break;
            case "hollow_circle":
                canvas.drawOval(box, paint);
                break;
            default:
                if (ToolsPenType.highlighter.name().equals(stroke.tool)) {
                    // Half opacity. It lasts only until the next stroke, because setColor at the
                    // top of this method also replaces the alpha.
                    paint.setAlpha(0x80);
                }
                Path path = new Path();
                path.moveTo(x0, y0);
                // Joins every stored pair in order. Any tool name not matched above, fountainPen
                // included, is drawn this way.
                for (int i = 2; i + 1 < p.length; i += 2) {
                    path.lineTo(toX(p[i]), toY(p[i + 1]));
                }
                canvas.drawPath(path, paint);
                break;
        }
    }
}
