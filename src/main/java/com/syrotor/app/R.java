package com.syrotor.app;

public final class R {
  private R() {
  }

  public static final class animator {
    public static int scan_line_anim = 2130837542;
    public static int scan_opacity = 2130837543;

    private animator() {
    }
  }

  public static final class color {
    public static int black = 2131034145;
    public static int chip_background_selector = 2131034164;
    public static int ic_launcher_background = 2131034224;
    public static int white = 2131034999;
    public static int willter_accent = 2131035000;
    public static int willter_blue = 2131035001;
    public static int willter_blue_dark = 2131035002;
    public static int willter_blue_light = 2131035003;
    public static int willter_dark = 2131035004;
    public static int willter_gold = 2131035005;

    private color() {
    }
  }

  public static final class drawable {
    public static int bg_button_card = 2131165322;
    public static int bg_card_scan_3d = 2131165323;
    public static int bg_chip_subcategory = 2131165324;
    public static int bg_dpad = 2131165325;
    public static int bg_plan_bano_toggle = 2131165326;
    public static int catalogo = 2131165335;
    public static int circle_background = 2131165336;
    public static int escanear_img = 2131165363;
    public static int flecha_up = 2131165364;
    public static int flexa_abajo = 2131165365;
    public static int flexa_arriba = 2131165366;
    public static int flexa_derecha = 2131165367;
    public static int flexa_izquierda = 2131165368;
    public static int gradient_background = 2131165373;
    public static int herramienta = 2131165374;
    public static int ic_3d_spaces_list = 2131165375;
    public static int ic_account_3d = 2131165376;
    public static int ic_altura = 2131165377;
    public static int ic_camera_black_24dp = 2131165385;
    public static int ic_catalog_3d = 2131165386;
    public static int ic_esquinas = 2131165389;
    public static int ic_finger_top = 2131165390;
    public static int ic_floor_plan = 2131165391;
    public static int ic_gallery_black_24dp = 2131165392;
    public static int ic_guardar = 2131165393;
    public static int ic_info = 2131165394;
    public static int ic_informacion = 2131165395;
    public static int ic_launcher_background = 2131165397;
    public static int ic_launcher_foreground = 2131165398;
    public static int ic_orders_3d = 2131165406;
    public static int ic_paredes = 2131165407;
    public static int ic_puerta = 2131165408;
    public static int ic_room_3d = 2131165409;
    public static int ic_scan_space = 2131165410;
    public static int ic_scan_space_animated = 2131165411;
    public static int ic_scan_space_camera = 2131165412;
    public static int ic_scan_space_plan = 2131165413;
    public static int ic_settings_black_24dp = 2131165415;
    public static int ic_slideshow_black_24dp = 2131165416;
    public static int ic_suelo = 2131165417;
    public static int ic_ventana = 2131165418;
    public static int outline_align_justify_flex_end_24 = 2131165493;
    public static int reticle = 2131165498;
    public static int side_nav_bar = 2131165499;

    private drawable() {
    }
  }

  public static final class id {
    public static int action_ar_to_ver3d = 2131296312;
    public static int arDepthFragment = 2131296353;
    public static int bottomControls = 2131296373;
    public static int bottomSheetMaterialPared = 2131296374;
    public static int bottomSheetMaterialSuelo = 2131296375;
    public static int bottomSheetObjects = 2131296376;
    public static int bottom_panel = 2131296377;
    public static int btnAddDoor = 2131296393;
    public static int btnAddPoint = 2131296394;
    public static int btnAlturaEspacio = 2131296395;
    public static int btnAsignarEspacios = 2131296396;
    public static int btnAssignAnchor = 2131296397;
    public static int btnAssignSpace = 2131296398;
    public static int btnBack = 2131296399;
    public static int btnBajarLinia = 2131296400;
    public static int btnCloseDialog = 2131296401;
    public static int btnCloseMaterialPared = 2131296402;
    public static int btnCloseMaterialSuelo = 2131296403;
    public static int btnCloseObjects = 2131296404;
    public static int btnDelete = 2131296405;
    public static int btnEdit1 = 2131296406;
    public static int btnEdit2 = 2131296407;
    public static int btnEdit3 = 2131296408;
    public static int btnEdit4 = 2131296409;
    public static int btnEdit5 = 2131296410;
    public static int btnLeftLinia = 2131296411;
    public static int btnListaObjetos = 2131296412;
    public static int btnMaterialPared = 2131296413;
    public static int btnMaterialSuelo = 2131296414;
    public static int btnMove = 2131296415;
    public static int btnObjetos3D = 2131296416;
    public static int btnPanelesAction = 2131296417;
    public static int btnPaso2 = 2131296418;
    public static int btnPaso5 = 2131296419;
    public static int btnPuntosAnclas = 2131296420;
    public static int btnPuntosAnclasDos = 2131296421;
    public static int btnRightLinia = 2131296422;
    public static int btnRotate = 2131296423;
    public static int btnSeleccion = 2131296424;
    public static int btnSelect = 2131296425;
    public static int btnSubirLinia = 2131296426;
    public static int btnSuperficie = 2131296427;
    public static int btnSuplemento = 2131296428;
    public static int btnToggleBoundingBox = 2131296429;
    public static int btnToggleTools = 2131296430;
    public static int btnVolverPasoAtras = 2131296431;
    public static int btn_add_point = 2131296432;
    public static int btn_finish = 2131296433;
    public static int btn_undo = 2131296434;
    public static int catalogoContainer = 2131296454;
    public static int catalogoToolbar = 2131296455;
    public static int chipFirstPerson = 2131296468;
    public static int chipGroupViewMode = 2131296469;
    public static int chipOrbit = 2131296470;
    public static int chipTop2D = 2131296471;
    public static int etSearchCatalogo = 2131296567;
    public static int etSearchObjects = 2131296568;
    public static int fragmentContainerAr = 2131296604;
    public static int glSurfaceAr = 2131296611;
    public static int glSurfaceView3D = 2131296612;
    public static int gl_surface_view = 2131296613;
    public static int ivObjectPreview = 2131296658;
    public static int ivProducto = 2131296659;
    public static int iv_reticle_hint = 2131296660;
    public static int joystick = 2131296661;
    public static int loadingContainer = 2131296676;
    public static int loadingContainerr = 2131296677;
    public static int loadingOverlay = 2131296678;
    public static int manipulationButtons = 2131296685;
    public static int manipulationPanel = 2131296686;
    public static int nav_ar = 2131296752;
    public static int nav_ar_depth = 2131296753;
    public static int nav_host_fragment_ar = 2131296755;
    public static int nav_ver3d = 2131296757;
    public static int panelBtn = 2131296797;
    public static int panelBtnUtilidades = 2131296798;
    public static int panelBtnUtilidadesDos = 2131296799;
    public static int panelBtnsEdit = 2131296800;
    public static int panelDesde = 2131296801;
    public static int panelEditor = 2131296802;
    public static int panelInstrucciones = 2131296803;
    public static int panelListaObjetos = 2131296804;
    public static int panelMeasurements = 2131296805;
    public static int panelPaneles = 2131296806;
    public static int panelPanelesActions = 2131296807;
    public static int panelPrincipal = 2131296808;
    public static int panelSegundario = 2131296809;
    public static int panelTeclado = 2131296810;
    public static int panelTeclado2 = 2131296811;
    public static int progressBarCatalogo = 2131296837;
    public static int recyclerMaterialPared = 2131296845;
    public static int recyclerMaterialSuelo = 2131296846;
    public static int recyclerObjects = 2131296847;
    public static int rvCatalogo = 2131296858;
    public static int rvPlacedObjects = 2131296859;
    public static int rvSubcategories = 2131296860;
    public static int searchLayout = 2131296873;
    public static int seek_wall_height = 2131296885;
    public static int tabCategories = 2131296946;
    public static int toolsRow = 2131297001;
    public static int topToolBar = 2131297004;
    public static int top_bar = 2131297005;
    public static int tvCategoria = 2131297018;
    public static int tvDialogTitle = 2131297019;
    public static int tvEmptyMessage = 2131297020;
    public static int tvErrorCatalogo = 2131297021;
    public static int tvErrores = 2131297022;
    public static int tvExitos = 2131297023;
    public static int tvInfo = 2131297024;
    public static int tvInstrucciones = 2131297025;
    public static int tvMeasurement = 2131297026;
    public static int tvMeasurements = 2131297027;
    public static int tvNombre = 2131297028;
    public static int tvObjectCount = 2131297029;
    public static int tvObjectName = 2131297030;
    public static int tvObjectPosition = 2131297031;
    public static int tvPrecio = 2131297032;
    public static int tvRoomName = 2131297033;
    public static int tvSubcategoria = 2131297034;
    public static int tv_point_count = 2131297035;
    public static int tv_status = 2131297036;
    public static int tv_wall_height_val = 2131297037;
    public static int ver3dContainer = 2131297043;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_ar_depth = 2131492893;
    public static int activity_ar_depth_fragment = 2131492894;
    public static int activity_ar_fragment = 2131492895;
    public static int activity_ver3d = 2131492896;
    public static int dialog_objects_list = 2131492915;
    public static int fragment_ar_depth = 2131492916;
    public static int fragment_ver3d = 2131492917;
    public static int item_catalogo = 2131492920;
    public static int item_material_pared = 2131492921;
    public static int item_material_suelo = 2131492922;
    public static int item_placed_object = 2131492923;
    public static int item_subcategory_chip = 2131492924;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;
    public static int ic_launcher_foreground = 2131689473;
    public static int ic_launcher_round = 2131689474;

    private mipmap() {
    }
  }

  public static final class navigation {
    public static int nav_ar = 2131755008;
    public static int nav_ar_depth = 2131755009;

    private navigation() {
    }
  }

  public static final class string {
    public static int app_name = 2131951649;
    public static int ar_add_point = 2131951651;
    public static int ar_finish = 2131951652;
    public static int ar_scanning = 2131951653;
    public static int ar_status_init = 2131951654;
    public static int ar_status_searching = 2131951655;
    public static int ar_status_tracking = 2131951656;
    public static int ar_undo = 2131951657;
    public static int login_button = 2131951714;
    public static int login_email = 2131951715;
    public static int login_password = 2131951716;
    public static int nav_catalogo = 2131951876;
    public static int nav_cuenta = 2131951877;
    public static int nav_escanear = 2131951878;
    public static int nav_espacios = 2131951879;
    public static int nav_pedidos = 2131951880;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_SyroTor = 2132017850;
    public static int Theme_SyroTor_FullScreen = 2132017851;
    public static int Theme_SyroTor_SplashScreen = 2132017852;

    private style() {
    }
  }

  public static final class xml {
    public static int network_security_config = 2132148225;

    private xml() {
    }
  }
}
