package com.belbezo.common;

import android.graphics.Color;

import com.belbezo.entity.ToolsFormType;
import com.belbezo.entity.ToolsPenType;
import com.belbezo.entity.ToolsType;

/**
 * The drawing tool and its settings as last chosen on the tool bar, so that every pad draws with
 * the same tool. Sizes are in the tool bar's 0-100 scale.
 */
public class GlobalToolsType {
    public static ToolsType global_type = ToolsType.defaule;
    public static int global_pencolor = Color.RED;
    public static ToolsPenType global_pentype = ToolsPenType.fountainPen;
    public static int global_pensize = 10;
    public static int global_fontcolor = Color.RED;
    public static int global_fontsize = 30;
    public static int global_formcolor = Color.RED;
    public static ToolsFormType global_formtype = ToolsFormType.hollow_rectangle;
    public static int global_formsize = 10;
    public static int global_erasersize = 30;
}
