package com.belbezo.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.bean.ShowPageBean;
import com.belbezo.common.PaintPad;
import com.belbezo.fragment.WhiteRoomInfo;
import com.belbezo.http.DownLoadFileCallBack;
import com.belbezo.http.HttpHelp;
import com.belbezo.utils.Tools;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The strokes on the board, page by page, kept in step with the room, and the page shown natively.
 * <p>
 * A stroke is the saved room message "WBStroke" (id = the stroke's id) with the data
 * {page, peerId, tool, color, size, points:[x0,y0,x1,y1..], text}: page is "fileid_page" (or the
 * video or screen board), points are fractions of the board's width and height, size is in the
 * tool bar's units. Erasing a stroke deletes its message. Room messages arrive through
 * NotificationCenter (WBSession's ids) and are handled on the main thread.
 */
public class SharePadMgr implements NotificationCenter.NotificationCenterDelegate {

    public static final String STROKE = "WBStroke";

    private static volatile SharePadMgr mInstance;

    /** The page shown: a ShowPage message's data. */
    public ShowPageBean mCurrentShareDoc;
    /** The key of the PDF page to load (see WhiteBoradConfig.setPdfPathForSize). */
    public String mapKey;

    private final Map<String, List<Stroke>> pages = new ConcurrentHashMap<>();
    private final List<PaintPad> pads = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SelectMouseListener selectMouseListener;
    private Context context;
    private int strokeCount;

    public interface SelectMouseListener {
        void selectMouse(boolean isMouse);
    }

    /** One stroke, shape or text on a page. */
    public static class Stroke {
        public String id;
        public String page;
        public String peerId;
        public String tool;
        public int color;
        public float size;
        public float[] points;
        public String text;

        JSONObject toJson() throws JSONException {
            JSONArray array = new JSONArray();
            for (float p : points) {
                array.put((double) p);
            }
            return new JSONObject().put("page", page).put("peerId", peerId).put("tool", tool)
                    .put("color", color).put("size", (double) size).put("points", array).put("text", text);
        }

        static Stroke fromJson(String id, JSONObject json) {
            Stroke stroke = new Stroke();
            stroke.id = id;
            stroke.page = json.optString("page");
            stroke.peerId = json.optString("peerId");
            stroke.tool = json.optString("tool");
            stroke.color = json.optInt("color");
            stroke.size = (float) json.optDouble("size", 1);
            stroke.text = json.optString("text", null);
            JSONArray array = json.optJSONArray("points");
            stroke.points = new float[array == null ? 0 : array.length()];
            for (int i = 0; i < stroke.points.length; i++) {
                stroke.points[i] = (float) array.optDouble(i);
            }
            return stroke;
        }
    }

    private SharePadMgr() {
        NotificationCenter.getInstance().addObserver(this, WBSession.onRemoteMsg);
        NotificationCenter.getInstance().addObserver(this, WBSession.onRemoteDelMsg);
    }

    public static SharePadMgr getInstance() {
        if (mInstance == null) {
            synchronized (SharePadMgr.class) {
                if (mInstance == null) {
                    mInstance = new SharePadMgr();
                }
            }
        }
        return mInstance;
    }

    public void resetInstance() {
        NotificationCenter.getInstance().removeObserver(this);
        mInstance = null;
    }

    /** Forgets the strokes and the page; the pads stay. Run when the room is left. */
    public void reset() {
        pages.clear();
        mCurrentShareDoc = null;
        mapKey = null;
        repaint();
    }

    /** Forgets everything, the pads too. Run when the whiteboard closes. */
    public void resetSharePadMgr() {
        reset();
        pads.clear();
    }

    public void setSelectMouseListener(SelectMouseListener listener) {
        this.selectMouseListener = listener;
    }

    public void addPad(PaintPad pad) {
        pads.add(pad);
        context = pad.getContext().getApplicationContext();
    }

    /** The current page's key, "fileid_page"; the blank board's first page before any page. */
    public String currentPage() {
        if (mCurrentShareDoc == null) {
            return "0_1";
        }
        return mCurrentShareDoc.getFiledata().getFileid() + "_" + mCurrentShareDoc.getFiledata().getCurrpage();
    }

    public List<Stroke> getStrokes(String page) {
        List<Stroke> strokes = pages.get(page);
        return strokes == null ? new ArrayList<Stroke>() : strokes;
    }

    /** Teachers always, others when the room lets them draw (user property candraw). */
    public boolean canDraw() {
        RoomUser me = YSRoomInterface.getInstance().getMySelf();
        return me != null && (me.role == 0 || Tools.isTure(me.properties.get("candraw")));
    }

    /** Adds a stroke drawn here and sends it to the others. */
    public void addStroke(Stroke stroke) {
        RoomUser me = YSRoomInterface.getInstance().getMySelf();
        stroke.peerId = me.peerId;
        stroke.id = "stroke_" + me.peerId + "_" + System.currentTimeMillis() + "_" + (++strokeCount);
        store(stroke);
        repaint();
        try {
            YSRoomInterface.getInstance().pubMsg(STROKE, stroke.id, Msg_ToID_Type.__allExceptSender.name(),
                    stroke.toJson().toString(), true, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Erases a stroke here and for the others. */
    public void removeStroke(Stroke stroke) {
        getStrokes(stroke.page).remove(stroke);
        repaint();
        YSRoomInterface.getInstance().delMsg(STROKE, stroke.id, Msg_ToID_Type.__allExceptSender.name(), null);
    }

    /** Erases every stroke of the page, for everyone. */
    public void clearPage(String page) {
        for (Stroke stroke : new ArrayList<>(getStrokes(page))) {
            removeStroke(stroke);
        }
    }

    /** Forgets the page's strokes here only. */
    public void forgetPage(String page) {
        pages.remove(page);
        repaint();
    }

    private void store(Stroke stroke) {
        List<Stroke> strokes = pages.get(stroke.page);
        if (strokes == null) {
            strokes = new CopyOnWriteArrayList<>();
            pages.put(stroke.page, strokes);
        }
        strokes.add(stroke);
    }

    private void repaint() {
        for (PaintPad pad : pads) {
            pad.postInvalidate();
        }
    }

    /** Redraws the strokes, for instance over a PDF page just loaded. */
    public void restDraw() {
        repaint();
    }

    /**
     * Shows a page here: its strokes, and for a PDF page (cospdfpath) the page itself, fetched from
     * the document server as "cospdfpath-page.pdf" and handed to the PDF view (once a board is on
     * screen).
     */
    public void showCourseSelectPage(ShowPageBean bean) {
        mCurrentShareDoc = bean;
        repaint();
        String pdf = bean.getFiledata().getCospdfpath();
        if (TextUtils.isEmpty(pdf) || context == null) {
            WhiteBoradConfig.getsInstance().setPDFVISIBLE(false);
            return;
        }
        final String key = currentPage();
        int dot = pdf.lastIndexOf('.');
        String path = (dot < 0 ? pdf : pdf.substring(0, dot)) + "-" + bean.getFiledata().getCurrpage() + ".pdf";
        File file = new File(context.getCacheDir(), "pdf/" + key + ".pdf");
        if (file.exists()) {
            showPdf(file, key);
            return;
        }
        file.getParentFile().mkdirs();
        String url = WhiteRoomInfo.getInstance().getProtocol() + WhiteRoomInfo.getInstance().getDocServerAddr()
                + ":" + WhiteRoomInfo.getInstance().getPort() + path;
        HttpHelp.getInstance().downLoadFile(url, file, new DownLoadFileCallBack() {
            @Override
            public void onSuccess(int statusCode, File file) {
                showPdf(file, key);
            }

            @Override
            public void onFailure(int statusCode, File file, Throwable throwable) {
                file.delete();
            }

            @Override
            public void onProgress(long totalBytes, long currentBytes) {
            }
        });
    }

    private void showPdf(File file, String key) {
        if (key.equals(currentPage())) {
            mapKey = key;
            WhiteBoradConfig.getsInstance().setPdfPathForSize(file, key);
        }
    }

    /**
     * Reports the native page like the board page's view state: type 2 is a page of any shape,
     * ratio its width / height.
     */
    public void sendReceiveActionCommand(int type, double ratio) {
        if (mCurrentShareDoc == null) {
            return;
        }
        int page = mCurrentShareDoc.getFiledata().getCurrpage();
        int total = mCurrentShareDoc.getFiledata().getPagenum();
        try {
            JSONObject pageJson = new JSONObject().put("currentPage", page).put("totalPage", total)
                    .put("prevPage", page > 1).put("nextPage", page < total).put("pptstep", 0).put("steptotal", 0);
            JSONObject state = new JSONObject().put("scale", type).put("irregular", ratio).put("page", pageJson);
            WhiteBoradManager.getInstance().sendDocumentInfor(state.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String name = (String) args[1];
                Object data = args[3];
                try {
                    if (id == WBSession.onRemoteMsg) {
                        onRemoteMsg((String) args[0], name, data instanceof Map ? new JSONObject((Map) data).toString() : (String) data);
                    } else if (STROKE.equals(name)) {
                        for (List<Stroke> strokes : pages.values()) {
                            for (Stroke stroke : strokes) {
                                if (stroke.id.equals(args[0])) {
                                    strokes.remove(stroke);
                                }
                            }
                        }
                        repaint();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onRemoteMsg(String id, String name, String data) throws JSONException {
        switch (name) {
            case STROKE:
                Stroke stroke = Stroke.fromJson(id, new JSONObject(data));
                store(stroke);
                repaint();
                for (PaintPad pad : pads) {
                    pad.onRemoteStroke(stroke);
                }
                break;
            case "ShowPage":
                showCourseSelectPage(new ShowPageBean(new JSONObject(data)));
                break;
            case "whiteboardMarkTool":
                if (selectMouseListener != null) {
                    selectMouseListener.selectMouse(new JSONObject(data).optBoolean("selectMouse"));
                }
                break;
            case "WBPageCount":
                if (WhiteBoradManager.getInstance().getmBlankShareDoc() != null) {
                    WhiteBoradManager.getInstance().getmBlankShareDoc().setPagenum(new JSONObject(data).optInt("totalPage", 1));
                }
                break;
            default:
                break;
        }
    }
}
