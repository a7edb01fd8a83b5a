package com.kakao.vectormap;

public final class R {
  private R() {}

  public static final class attr {
    public static final int duration = 0x7f03019a;

    public static final int endAlpha = 0x7f0301a5;

    public static final int endRadius = 0x7f0301ae;

    public static final int hideShapeAtStop = 0x7f03022c;

    public static final int interpolation = 0x7f030252;

    public static final int mapApplyDpScale = 0x7f0302e2;

    public static final int mapBadgeImage = 0x7f0302e3;

    public static final int mapBadgeOffsetX = 0x7f0302e4;

    public static final int mapBadgeOffsetY = 0x7f0302e5;

    public static final int mapBadgeZOrder = 0x7f0302e6;

    public static final int mapDistance = 0x7f0302e7;

    public static final int mapIconAnchorX = 0x7f0302e8;

    public static final int mapIconAnchorY = 0x7f0302e9;

    public static final int mapIconEnableEnterTransition = 0x7f0302ea;

    public static final int mapIconEnableExitTransition = 0x7f0302eb;

    public static final int mapIconEnterTransition = 0x7f0302ec;

    public static final int mapIconExitTransition = 0x7f0302ed;

    public static final int mapIconImage = 0x7f0302ee;

    public static final int mapLineColor = 0x7f0302ef;

    public static final int mapLineWidth = 0x7f0302f0;

    public static final int mapPadding = 0x7f0302f1;

    public static final int mapPatternImage = 0x7f0302f2;

    public static final int mapPinEnd = 0x7f0302f3;

    public static final int mapPinStart = 0x7f0302f4;

    public static final int mapPolygonColor = 0x7f0302f5;

    public static final int mapStrokeColor = 0x7f0302f6;

    public static final int mapStrokeWidth = 0x7f0302f7;

    public static final int mapSymbolImage = 0x7f0302f8;

    public static final int mapTextAspectRatio = 0x7f0302f9;

    public static final int mapTextCharacterSpace = 0x7f0302fa;

    public static final int mapTextColor = 0x7f0302fb;

    public static final int mapTextEnableEnterTransition = 0x7f0302fc;

    public static final int mapTextEnableExitTransition = 0x7f0302fd;

    public static final int mapTextEnterTransition = 0x7f0302fe;

    public static final int mapTextExitTransition = 0x7f0302ff;

    public static final int mapTextFont = 0x7f030300;

    public static final int mapTextGravity = 0x7f030301;

    public static final int mapTextLineSpace = 0x7f030302;

    public static final int mapTextSize = 0x7f030303;

    public static final int mapTextStrokeColor = 0x7f030304;

    public static final int mapTextStrokeWidth = 0x7f030305;

    public static final int mapZoomLevel = 0x7f030306;

    public static final int repeatCount = 0x7f030414;

    public static final int startAlpha = 0x7f03045c;

    public static final int startRadius = 0x7f030464;

    private attr() {}
  }

  public static final class color {
    public static final int colorAccent = 0x7f06002f;

    public static final int colorPrimary = 0x7f060030;

    public static final int colorPrimaryDark = 0x7f060031;

    private color() {}
  }

  public static final class id {
    public static final int Bottom = 0x7f090003;

    public static final int Center = 0x7f090005;

    public static final int CenterHorizontal = 0x7f090006;

    public static final int CenterVertical = 0x7f090007;

    public static final int CubicIn = 0x7f090008;

    public static final int CubicInOut = 0x7f090009;

    public static final int CubicOut = 0x7f09000a;

    public static final int Left = 0x7f09000d;

    public static final int Linear = 0x7f09000e;

    public static final int Right = 0x7f090015;

    public static final int Top = 0x7f090024;

    public static final int alpha = 0x7f09006f;

    public static final int none = 0x7f0902fe;

    public static final int scale = 0x7f090356;

    private id() {}
  }

  public static final class string {
    public static final int app_name = 0x7f10001c;

    public static final int cadastral_map = 0x7f100025;

    public static final int normal_map = 0x7f1000d3;

    public static final int overlay_aerial_photo = 0x7f1000d4;

    public static final int overlay_bicycle_road = 0x7f1000d5;

    public static final int overlay_cctv = 0x7f1000d6;

    public static final int overlay_hill_shading = 0x7f1000d7;

    public static final int overlay_hybrid = 0x7f1000d8;

    public static final int overlay_roadview_line = 0x7f1000d9;

    public static final int overlay_traffic_info = 0x7f1000da;

    public static final int skyview = 0x7f1000eb;

    public static final int skyview_3d = 0x7f1000ec;

    private string() {}
  }

  public static final class style {
    public static final int LabelBadgeStyle = 0x7f110122;

    public static final int LabelStyle = 0x7f110123;

    public static final int LabelTextStyle = 0x7f110124;

    public static final int PolygonStyle = 0x7f110147;

    public static final int RouteLineStyle = 0x7f110148;

    private style() {}
  }

  public static final class styleable {
    public static final int AnimationAttr_duration = 0;

    public static final int AnimationAttr_hideShapeAtStop = 1;

    public static final int AnimationAttr_interpolation = 2;

    public static final int AnimationAttr_repeatCount = 3;

    public static final int CircleWaveAttr_endAlpha = 0;

    public static final int CircleWaveAttr_endRadius = 1;

    public static final int CircleWaveAttr_startAlpha = 2;

    public static final int CircleWaveAttr_startRadius = 3;

    public static final int LabelBadgeAttr_mapBadgeImage = 0;

    public static final int LabelBadgeAttr_mapBadgeOffsetX = 1;

    public static final int LabelBadgeAttr_mapBadgeOffsetY = 2;

    public static final int LabelBadgeAttr_mapBadgeZOrder = 3;

    public static final int LabelIconAttr_mapApplyDpScale = 0;

    public static final int LabelIconAttr_mapIconAnchorX = 1;

    public static final int LabelIconAttr_mapIconAnchorY = 2;

    public static final int LabelIconAttr_mapIconEnableEnterTransition = 3;

    public static final int LabelIconAttr_mapIconEnableExitTransition = 4;

    public static final int LabelIconAttr_mapIconEnterTransition = 5;

    public static final int LabelIconAttr_mapIconExitTransition = 6;

    public static final int LabelIconAttr_mapIconImage = 7;

    public static final int LabelIconAttr_mapPadding = 8;

    public static final int LabelTextAttr_mapTextAspectRatio = 0;

    public static final int LabelTextAttr_mapTextCharacterSpace = 1;

    public static final int LabelTextAttr_mapTextColor = 2;

    public static final int LabelTextAttr_mapTextEnableEnterTransition = 3;

    public static final int LabelTextAttr_mapTextEnableExitTransition = 4;

    public static final int LabelTextAttr_mapTextEnterTransition = 5;

    public static final int LabelTextAttr_mapTextExitTransition = 6;

    public static final int LabelTextAttr_mapTextFont = 7;

    public static final int LabelTextAttr_mapTextLineSpace = 8;

    public static final int LabelTextAttr_mapTextSize = 9;

    public static final int LabelTextAttr_mapTextStrokeColor = 10;

    public static final int LabelTextAttr_mapTextStrokeWidth = 11;

    public static final int MapAttr_mapTextGravity = 0;

    public static final int MapAttr_mapZoomLevel = 1;

    public static final int PolygonAttr_mapPolygonColor = 0;

    public static final int RouteLineAttr_mapDistance = 0;

    public static final int RouteLineAttr_mapLineColor = 1;

    public static final int RouteLineAttr_mapLineWidth = 2;

    public static final int RouteLineAttr_mapPatternImage = 3;

    public static final int RouteLineAttr_mapPinEnd = 4;

    public static final int RouteLineAttr_mapPinStart = 5;

    public static final int RouteLineAttr_mapStrokeColor = 6;

    public static final int RouteLineAttr_mapStrokeWidth = 7;

    public static final int RouteLineAttr_mapSymbolImage = 8;

    public static final int[] AnimationAttr = {
      0x7f03019a, 0x7f03022c, 0x7f030252, 0x7f030414
    };

    public static final int[] CircleWaveAttr = {
      0x7f0301a5, 0x7f0301ae, 0x7f03045c, 0x7f030464
    };

    public static final int[] LabelBadgeAttr = {
      0x7f0302e3, 0x7f0302e4, 0x7f0302e5, 0x7f0302e6
    };

    public static final int[] LabelIconAttr = {
      0x7f0302e2, 0x7f0302e8, 0x7f0302e9, 0x7f0302ea, 0x7f0302eb, 0x7f0302ec, 0x7f0302ed, 0x7f0302ee, 0x7f0302f1
    };

    public static final int[] LabelTextAttr = {
      0x7f0302f9, 0x7f0302fa, 0x7f0302fb, 0x7f0302fc, 0x7f0302fd, 0x7f0302fe, 0x7f0302ff, 0x7f030300,
      0x7f030302, 0x7f030303, 0x7f030304, 0x7f030305
    };

    public static final int[] MapAttr = {
      0x7f030301, 0x7f030306
    };

    public static final int[] PolygonAttr = {
      0x7f0302f5
    };

    public static final int[] RouteLineAttr = {
      0x7f0302e7, 0x7f0302ef, 0x7f0302f0, 0x7f0302f2, 0x7f0302f3, 0x7f0302f4, 0x7f0302f6, 0x7f0302f7,
      0x7f0302f8
    };

    private styleable() {}
  }
}
