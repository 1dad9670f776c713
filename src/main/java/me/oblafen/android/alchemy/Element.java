/*
 * Keeps a catalogue of elements keyed by int ids and draws one element on an Android canvas.
 * Static tables map an id to a title string resource, an icon drawable, a background/foreground
 * color pair and membership in a terminal set. combination and combination2 turn a pair of ids
 * into no result, one result or several results through a switch on a key derived from the pair.
 * An instance caches its id, title, colors, icon and a background shape chosen from the shared
 * static appearance mode, and recomputes its bounds around the anchor x, y on every preDraw or
 * draw. The static res must be assigned and setContext called before elements are built, or titles
 * and icons do not resolve; getCombinations reads Workspace to list the known recipes that involve
 * one element.
 */
package me.oblafen.android.alchemy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Each instance stands for one element on screen, identified by its int id. The tables, color
 * helpers and combination lookups above the instance fields are static and shared by all
 * instances; the fields further down belong to one element.
 */
@SuppressWarnings("unused")
public class Element {

  /**
   * Padding in pixels added on each side of the title text. width() and the draw methods add PADX
   * twice, and the box height adds PADY twice, so a title 60 pixels wide yields a box 78 pixels
   * wide.
   */
  static final int PADX = 9, PADY = 6;
  /**
   * Shared appearance mode for every Element, one of the APP_ constants. Instances copy what they
   * need from it in updateAppearance, so after it changes each existing element must call
   * updateAppearance before its next draw; otherwise it keeps its old icon, paint and shape.
   */
  public static int appearance = 0;

  /**
   * APP_MIN and APP_MAX bound the valid range 0..5 of appearance, and APP_MIN shares the value 0
   * with APP_ICON_48. Values 0 to 2 select an icon mode and 3 to 5 a text-only mode, as isTextOnly
   * checks. Any other value gets the default flat shape in updateAppearance and text rendering in
   * updateIcon.
   */
  public static final int APP_MIN        = 0;
  public static final int APP_ICON_48    = 0;
  public static final int APP_ICON_32    = 1;
  public static final int APP_ICON_24    = 2;
  public static final int APP_TEXT_GRADIENT = 3;
  public static final int APP_TEXT_ROUNDED = 4;
  public static final int APP_TEXT_FLAT  = 5;
  public static final int APP_MAX        = 5;

  /**
   * Element ids. The tables below, combination and combination2 write these same values as raw int
   * literals rather than through the constant names, so an id here must stay equal to the literal
   * used there. Changing a number in only one place breaks the title, color and recipe lookups for
   * that element without any error.
   */
  public static final int AIR = 1043842739;
  public static final int AIRPLANE = 1346161633;
  public static final int ALBERT_EINSTEIN = -372628340;
  public static final int ALCOHOL = -986054633;
  public static final int ALCOHOLIC = -655568275;
  public static final int ALGAE = 346494005;
  public static final int ALIEN = 66634777;
  public static final int ALUMINIUM = 161301901;
  public static final int AMBULANCE = 1790960605;
  public static final int ARABLE = 206538951;
  public static final int ARMS = 1736577065;
  public static final int ASH = -544822287;
  public static final int ASHTRAY = -190215940;
  public static final int ASSASSIN = -62170635;
  public static final int AUSTRALIA = -473932952;
  public static final int AVIAN_FLU = 245089452;
  public static final int BABY = -700193587;
  public static final int BACON = 1020395837;
  public static final int BACTERIA = 891172849;
  public static final int BAR = -86605574;
  public static final int BARBECUE = 884215258;
  public static final int BAT = -1205754326;
  public static final int BATMAN = 1010974717;
  public static final int BEACH = -2031377184;
  public static final int BEAR = -2111143406;
  public static final int BEAST = -483512451;
  public static final int BEAVER = -1670497305;
  public static final int BEE = -1273290039;
  public static final int BEER = 1363044215;
  public static final int BEETLE = 865211371;
  public static final int BEETROOT = 341160083;
  public static final int BELARUS = -474638608;
  public static final int BERRY = -475104081;
  public static final int BICYCLE = -1781950697;
  public static final int BIRD = -735663872;
  public static final int BITUMEN = -181619466;
  public static final int BLOOD = -1930954590;
  public static final int BOAT = -1679914090;
  public static final int BOILER = 1146456452;
  public static final int BOOK = -12046818;
  public static final int BORSCHT = 254603659;
  public static final int BOW = 1294231938;
  public static final int BREAD = 1370440309;
  public static final int BRICK = 124300927;
  public static final int BRICK_HOUSE = -997080549;
  public static final int BUTTERFLY = 1018323881;
  public static final int CACTUS = -1012186485;
  public static final int CAMEL = -1200502408;
  public static final int CANCER = 1845368294;
  public static final int CAR = 316475431;
  public static final int CARAMEL = 525646599;
  public static final int CARBON_DIOXIDE = -77333435;
  public static final int CARMINE = -1724553869;
  public static final int CART = 134442983;
  public static final int CAT = -532150489;
  public static final int CATDOG = 1780695223;
  public static final int CAVIAR = 1462894090;
  public static final int CEMENT = 205987649;
  public static final int CEMETERY = -1504523787;
  public static final int CERAMICS = 1587603945;
  public static final int CHAMPAGNE = 175648383;
  public static final int CHARIOT = -368993388;
  public static final int CHEESE = -424900499;
  public static final int CHICKEN = -385481266;
  public static final int CHINA = 1238151879;
  public static final int CHOCOLATE = -651400743;
  public static final int CHRISTMAS_TREE = 338100856;
  public static final int CIGARETTES = 161702990;
  public static final int CITY = 1458508889;
  public static final int CLAY = 1319315401;
  public static final int CLOCK = -1267711946;
  public static final int CLOTH = 1000839340;
  public static final int CLOTHING = -1754894359;
  public static final int CLOUD = -1694383354;
  public static final int COAL = 1201138134;
  public static final int COCA_COLA = 695632929;
  public static final int COCHINEAL = 1766396062;
  public static final int COCOA = -358167384;
  public static final int COFFIN = -311914260;
  public static final int COIN = -448893972;
  public static final int COMBUSTION_ENGINE = -454529387;
  public static final int CONCRETE = -1688740830;
  public static final int CONTINENT = 1538053298;
  public static final int CORPSE = 1157098399;
  public static final int COUNTRY = 1991177144;
  public static final int CROP_CIRCLES = 1881254649;
  public static final int DAM = 95650187;
  public static final int DESERT = 703514820;
  public static final int DIAMOND = -726165922;
  public static final int DIET = 2101244317;
  public static final int DILEMMA = 2024643564;
  public static final int DINOSAUR = 2078064215;
  public static final int DOCTOR = 6688215;
  public static final int DOG = -171081766;
  public static final int DOUGH = -1337392271;
  public static final int DRAGON = 1178660411;
  public static final int DR_ZOIDBERG = 193760636;
  public static final int DUST = 1360351839;
  public static final int EARTH = 1682046878;
  public static final int ECTOPLASM = -1222658413;
  public static final int EGG = -1480516037;
  public static final int EGYPT = 2061359429;
  public static final int ELECTRICITY = -904945386;
  public static final int ELECTRIC_EEL = 280376717;
  public static final int ELECTRIC_RAY = 711309978;
  public static final int ELEPHANT = 2013937596;
  public static final int ENERGY = -755812327;
  public static final int ENT = 1060638682;
  public static final int EXPLOSION = -994143230;
  public static final int E_BOOK = -1315436239;
  public static final int FABERGEE_EGG = -318946002;
  public static final int FARMER = -222893652;
  public static final int FAT = -423222666;
  public static final int FEATHER = -1070344080;
  public static final int FERN = 270899794;
  public static final int FINLAND = -653970484;
  public static final int FIRE = 1541086402;
  public static final int FIREARMS = -669029057;
  public static final int FIREFIGHTER = -1298455134;
  public static final int FIREFLY = 1831660876;
  public static final int FIRE_ELEMENTAL = -2137290797;
  public static final int FISH = -1841846584;
  public static final int FISHERMAN = -1082726500;
  public static final int FLOUR = 982176238;
  public static final int FLOWER = 920171077;
  public static final int FLU = 1494667032;
  public static final int FONDUE = 1970768324;
  public static final int FOREST = -702173799;
  public static final int FOSSIL = -407994551;
  public static final int FRANCE = -1538423905;
  public static final int FRANKENSTEIN = 1300619823;
  public static final int FRIED_CHICKEN = 716683454;
  public static final int FROG = -495628822;
  public static final int FRUIT = 1048113690;
  public static final int FUGU = -1718010671;
  public static final int GASOLINE = 859003058;
  public static final int GENIE = -1205459490;
  public static final int GERMANY = 189006555;
  public static final int GEYSER = -565037054;
  public static final int GHOST = -2010032594;
  public static final int GHOSTBUSTERS = 25181481;
  public static final int GLASS = 1784391671;
  public static final int GOLD = -385425522;
  public static final int GOLEM = -1782144166;
  public static final int GRAPE = -1292096834;
  public static final int GRASS = 1815471218;
  public static final int GRAVE = 1970235354;
  public static final int GROVE = -1244557391;
  public static final int GUNPOWDER = 978541648;
  public static final int HEN_COOP = 198688861;
  public static final int HERO = -969202581;
  public static final int HONEY = -2100201948;
  public static final int HOSPITAL = 1888140552;
  public static final int HOT_CHOCOLATE = 913516367;
  public static final int HOURGLASS = -2142098413;
  public static final int HOUSE_M_D = -776645551;
  public static final int HUNTER = 1856585948;
  public static final int HUT = 309414983;
  public static final int HYDROGEN = 1169793139;
  public static final int ICE = -1548485549;
  public static final int ICELAND = -592241108;
  public static final int IDEA = 1092595765;
  public static final int INDIA = -631911700;
  public static final int IODINE = -1997575869;
  public static final int ISLAND = 409258194;
  public static final int ITALY = -33850085;
  public static final int JAPAN = 932141644;
  public static final int JEDI = -481176266;
  public static final int JUICE = -71840989;
  public static final int KAMA_SUTRA = 1619622805;
  public static final int KANGAROO = -1761123350;
  public static final int KEROGEN = 898411947;
  public static final int KILT = 1305619586;
  public static final int KNIFE = -954306540;
  public static final int LAMP = -308823835;
  public static final int LANCE_ARMSTRONG = 765470010;
  public static final int LAVA = 2004979354;
  public static final int LAVA_GOLEM = 1427862612;
  public static final int LAVA_LAMP = 519554026;
  public static final int LAWN_MOWER = 443461014;
  public static final int LEECH = -1840142824;
  public static final int LIBRARY = 598054009;
  public static final int LICHEN = -1767080171;
  public static final int LIFE = 528693026;
  public static final int LIGHT = -509235877;
  public static final int LIGHTHOUSE = -190112185;
  public static final int LIGHTNING_ROD = 185924214;
  public static final int LIGHTSABER = -1142894337;
  public static final int LIGHT_BULB = 1073065795;
  public static final int LIME = 1793567231;
  public static final int LIMESTONE = 1404161529;
  public static final int LIVESTOCK = -1139223513;
  public static final int LIZARD = 96806280;
  public static final int LOBSTER = 2095049959;
  public static final int LOCOMOTIVE = -122990195;
  public static final int MAN = 2134830389;
  public static final int MANURE = -1597469025;
  public static final int MARIO = -554684140;
  public static final int MCDONALD_S = -1392496773;
  public static final int MEAT = 1857012008;
  public static final int MENTOS = -368922949;
  public static final int MERMAID = -253310233;
  public static final int METAL = 334118653;
  public static final int METAL_GOLEM = 2059968434;
  public static final int MEXICO = 628376207;
  public static final int MICROCHIP = -752213422;
  public static final int MILK = -1620941670;
  public static final int MIRROR = 1287571523;
  public static final int MITE = -1638329533;
  public static final int MOLD = 584454214;
  public static final int MOLOTOV_COCKTAIL = -1292023629;
  public static final int MONEY = 276547795;
  public static final int MOON = 1212097111;
  public static final int MOSS = -1065061273;
  public static final int MOTORBOAT = 581169373;
  public static final int MOTORCYCLE = 469767611;
  public static final int MOUSE = -1788285629;
  public static final int MUD = 480956739;
  public static final int MUMMY = -1102323887;
  public static final int MUSEUM = -1018808056;
  public static final int MUSHROOM = 1723218833;
  public static final int MUSIC = 335729776;
  public static final int OBESITY = -1268510938;
  public static final int OLD_MAN = 354418307;
  public static final int OMELETTE = -1462506186;
  public static final int OXYGEN = -132821282;
  public static final int OXYHYDROGEN = -447065522;
  public static final int OZONE = -365762924;
  public static final int PANDA = -1509834543;
  public static final int PAPER = -529183310;
  public static final int PEARL = 253560921;
  public static final int PEAT = 1114214040;
  public static final int PENGUIN = 1751286661;
  public static final int PENICILLIN = -460194023;
  public static final int PERFUME = -1755036075;
  public static final int PETRI_DISH = 1884767176;
  public static final int PETROLEUM = 1421269675;
  public static final int PHILOSOPHER_S_STONE = -574870085;
  public static final int PHILOSOPHY = 856067689;
  public static final int PHOENIX = 1607718024;
  public static final int PIG = 675366406;
  public static final int PIGGY_BANK = -2050223638;
  public static final int PILLOW = -1325243117;
  public static final int PINOCCHIO = -1485893390;
  public static final int PIZZA = -574645131;
  public static final int PLANET = -874712941;
  public static final int PLANKTON = -377411609;
  public static final int PLESIOSAURIA = -658537671;
  public static final int POISON = -1717129470;
  public static final int POISONED_WEAPONS = 2029690015;
  public static final int PRESSURE = -1249109182;
  public static final int PRISONER = -1295000404;
  public static final int PTERODACTYL = -1302597398;
  public static final int QUARK_CHEESE = -474444260;
  public static final int QUETZALCOATL = -1843483650;
  public static final int R2_D2 = -834804121;
  public static final int RAINBOW = -370125458;
  public static final int REED = -1706095173;
  public static final int ROBIN_HOOD = 1175076960;
  public static final int ROBOT = 1011406027;
  public static final int ROMANIA = 881614605;
  public static final int RUBY = -375722082;
  public static final int RUSSIA = 939058918;
  public static final int RUST = 1051584966;
  public static final int SAILBOAT = -1921127562;
  public static final int SAILING_SHIP = 889330958;
  public static final int SAILOR = 677076820;
  public static final int SALAMANDER = 680100863;
  public static final int SALO = 391430037;
  public static final int SALT = -798227138;
  public static final int SALTPETER = -1292165857;
  public static final int SAND = -162118366;
  public static final int SANDWICH = -2070531245;
  public static final int SAND_STORM = 975398393;
  public static final int SANTA_CLAUS = 544686402;
  public static final int SAUDI_ARABIA = 997566589;
  public static final int SAUNA = -738542822;
  public static final int SCARAB = -1660262937;
  public static final int SCIENTIST = 2037938584;
  public static final int SCISSORS = -1933537013;
  public static final int SCORPION = 390887491;
  public static final int SCOTCH_WHISKY = -1599536784;
  public static final int SCOTLAND = -1481514560;
  public static final int SEA = -302564341;
  public static final int SEED = 1181507795;
  public static final int SEX = 714907119;
  public static final int SEX_AND_THE_CITY = 1092093968;
  public static final int SHELLS = -1084874602;
  public static final int SICK = 2031778483;
  public static final int SILICON = -1595791278;
  public static final int SILK = -257768044;
  public static final int SILVER = 46964232;
  public static final int SITH = -125201132;
  public static final int SKY = 2123054900;
  public static final int SKYSCRAPER = -1508311192;
  public static final int SMOKE = 514846038;
  public static final int SNAIL = -109042000;
  public static final int SNAKE = 598703825;
  public static final int SNIPER = -208735390;
  public static final int SOAP = 2010209331;
  public static final int SODA_WATER = -403817447;
  public static final int SOLDIER = -342256429;
  public static final int SOUND = -1502608250;
  public static final int SOURED_MILK = 1180599618;
  public static final int SPINNING_WHEEL = 129129064;
  public static final int STAKE = -575784525;
  public static final int STAR = 581207006;
  public static final int STAR_WARS = 1934803715;
  public static final int STATUE = -1342143190;
  public static final int STATUE_OF_LIBERTY = -1950464763;
  public static final int STEAM = -257381207;
  public static final int STEAMER = 193180192;
  public static final int STEAM_ENGINE = 1801071216;
  public static final int STONE = 1497051254;
  public static final int STORM = 1523811463;
  public static final int SUGAR = 1571449482;
  public static final int SULFUR = 1308312650;
  public static final int SUN = -1625900481;
  public static final int SUNFLOWER = 1990262039;
  public static final int SUSHI = 186321285;
  public static final int SWAMP = -105000219;
  public static final int SWEATER = 705154992;
  public static final int SWINE_FLU = 1724537516;
  public static final int SWISS_ARMY_KNIFE = -1138643639;
  public static final int SWITZERLAND = 1322242522;
  public static final int TEAM = 441351578;
  public static final int TEQUILA = 1751139988;
  public static final int THE_BEATLES = 1974854043;
  public static final int THUNDERBIRD = -1110709580;
  public static final int THUNDERSTORM = 1826786956;
  public static final int TIME = -567315023;
  public static final int TOAST = -169089437;
  public static final int TOBACCO = -856368153;
  public static final int TOOL = -1849766570;
  public static final int TOTORO = -521377716;
  public static final int TRACTOR = -956704088;
  public static final int TRANSFORMERS = -330578051;
  public static final int TRANSISTOR = 1151134057;
  public static final int TRANSYLVANIA = -1899245553;
  public static final int TREE = 1552446348;
  public static final int TURTLE = 982367150;
  public static final int TWILIGHT_SAGA = 799674484;
  public static final int TYPHOON = 1174789098;
  public static final int UFO = -238375703;
  public static final int UKRAINE = 801149135;
  public static final int UNCUT_DIAMOND = 706675751;
  public static final int UNDEAD = -656317695;
  public static final int UNITED_KINGDOM = 839672245;
  public static final int USA = 623824077;
  public static final int VAMPIRE = -1909743997;
  public static final int VENICE = -432001918;
  public static final int VICODIN = -420965196;
  public static final int VINEGAR = 1602755094;
  public static final int VODKA = 1977545079;
  public static final int VOLCANO = 1911005598;
  public static final int VULTURE = 521519461;
  public static final int VW_BEETLE = -1309665421;
  public static final int WARRIOR = -1733692422;
  public static final int WATER = 484984156;
  public static final int WEEVIL = -529995229;
  public static final int WEREWOLF = -227845137;
  public static final int WHALE = -771598242;
  public static final int WHEAT = -572649923;
  public static final int WHEEL = 289012888;
  public static final int WHEY = 377340358;
  public static final int WIND = 279263881;
  public static final int WINE = -1596760157;
  public static final int WOLF = 603995705;
  public static final int WOMAN = 642180737;
  public static final int WOOD = -2040936899;
  public static final int WOODEN_SHIP = 874868048;
  public static final int WOOL = 907298825;
  public static final int WORM = -1038533754;
  public static final int X_1UP = -174434584;
  public static final int YARN = -1158474495;
  public static final int YODA = -519638125;
  public static final int YOGURT = 1789330867;
  public static final int YOSHI = 1543974781;
  public static final int ZOMBIE = 1336401804;
  public static final int ZOO = -1671331813;

  /**
   * Title text sizes: the smaller 16 is used under an icon and 18 when the element is drawn as
   * text alone. updateIcon picks one, and the paint keeps it until the next updateIcon.
   */
  static final int TEXTSIZE_WITH_ICON = 16;
  static final int TEXTSIZE_NO_ICON = 18;

  /**
   * Minimum width and height in pixels that getRect grows an icon's bounds to, so small icons such
   * as the half-size ones of APP_ICON_24 still present a 40-pixel box to callers.
   */
  public static final int MIN_BOUNDS  = 40;

  /**
   * Set through setContext. While it is null, getIcon returns null for every id, so elements fall
   * back to text rendering even in an icon mode.
   */
  private static Context context = null;
  /**
   * Resources used by getTitle for every title lookup. It must be assigned before any Element is
   * constructed or any title is requested, because the constructor calls getTitle and a null here
   * throws NullPointerException.
   */
  public static Resources res;

  // element id, title string resource, icon drawable resource
  private static Integer[][] IDS2NAMES_PRE = {
    {124300927, R.string.brick, R.drawable.j0},
    {134442983, R.string.cart, R.drawable.j1},
    {161702990, R.string.cigarettes, R.drawable.j2},
    {193180192, R.string.steamer, R.drawable.j3},
    {205987649, R.string.cement, R.drawable.j4},
    {206538951, R.string.arable, R.drawable.j5},
    {253560921, R.string.pearl, R.drawable.j6},
    {270899794, R.string.fern, R.drawable.j7},
    {289012888, R.string.wheel, R.drawable.j8},
    {309414983, R.string.hut, R.drawable.j9},
    {334118653, R.string.metal, R.drawable.ja},
    {346494005, R.string.algae, R.drawable.jb},
    {390887491, R.string.scorpion, R.drawable.jc},
    {441351578, R.string.team, R.drawable.jd},
    {480956739, R.string.mud, R.drawable.je},
    {528693026, R.string.life, R.drawable.jf},
    {598054009, R.string.library, R.drawable.jg},
    {598703825, R.string.snake, R.drawable.jh},
    {714907119, R.string.sex, R.drawable.ji},
    {874868048, R.string.wooden_ship, R.drawable.jj},
    {889330958, R.string.sailing_ship, R.drawable.jk},
    {907298825, R.string.wool, R.drawable.jl},
    {978541648, R.string.gunpowder, R.drawable.jm},
    {982176238, R.string.flour, R.drawable.jn},
    {982367150, R.string.turtle, R.drawable.jo},
    {1000839340, R.string.cloth, R.drawable.jp},
    {1018323881, R.string.butterfly, R.drawable.jq},
    {1043842739, R.string.air, R.drawable.jr},
    {1060638682, R.string.ent, R.drawable.js},
    {1146456452, R.string.boiler, R.drawable.jt},
    {1178660411, R.string.dragon, R.drawable.ju},
    {1181507795, R.string.seed, R.drawable.jv},
    {1201138134, R.string.coal, R.drawable.jw},
    {1308312650, R.string.sulfur, R.drawable.jx},
    {1319315401, R.string.clay, R.drawable.jy},
    {1360351839, R.string.dust, R.drawable.jz},
    {1363044215, R.string.beer, R.drawable.j10},
    {1404161529, R.string.limestone, R.drawable.j11},
    {1427862612, R.string.lava_golem, R.drawable.j12},
    {1523811463, R.string.storm, R.drawable.j13},
    {1541086402, R.string.fire, R.drawable.j14},
    {1552446348, R.string.tree, R.drawable.j15},
    {1571449482, R.string.sugar, R.drawable.j16},
    {1607718024, R.string.phoenix, R.drawable.j17},
    {1736577065, R.string.arms, R.drawable.j18},
    {1789330867, R.string.yogurt, R.drawable.j19},
    {1793567231, R.string.lime, R.drawable.j1a},
    {1815471218, R.string.grass, R.drawable.j1b},
    {1856585948, R.string.hunter, R.drawable.j1c},
    {1857012008, R.string.meat, R.drawable.j1d},
    {1977545079, R.string.vodka, R.drawable.j1e},
    {2004979354, R.string.lava, R.drawable.j1f},
    {2059968434, R.string.metal_golem, R.drawable.j1g},
    {2078064215, R.string.dinosaur, R.drawable.j1h},
    {2134830389, R.string.man, R.drawable.j1i},
    {-2040936899, R.string.wood, R.drawable.j1j},
    {-2010032594, R.string.ghost, R.drawable.j1k},
    {-1930954590, R.string.blood, R.drawable.j1l},
    {-1921127562, R.string.sailboat, R.drawable.j1m},
    {-1849766570, R.string.tool, R.drawable.j1n},
    {-1841846584, R.string.fish, R.drawable.j1o},
    {-1782144166, R.string.golem, R.drawable.j1p},
    {-1754894359, R.string.clothing, R.drawable.j1q},
    {-1733692422, R.string.warrior, R.drawable.j1r},
    {-1717129470, R.string.poison, R.drawable.j1s},
    {-1706095173, R.string.reed, R.drawable.j1t},
    {-1688740830, R.string.concrete, R.drawable.j1u},
    {-1679914090, R.string.boat, R.drawable.j1v},
    {-1660262937, R.string.scarab, R.drawable.j1w},
    {-1620941670, R.string.milk, R.drawable.j1x},
    {-1508311192, R.string.skyscraper, R.drawable.j1y},
    {-1462506186, R.string.omelette, R.drawable.j1z},
    {-1337392271, R.string.dough, R.drawable.j20},
    {-1302597398, R.string.pterodactyl, R.drawable.j21},
    {-1292165857, R.string.saltpeter, R.drawable.j22},
    {-1139223513, R.string.livestock, R.drawable.j23},
    {-1110709580, R.string.thunderbird, R.drawable.j24},
    {-1084874602, R.string.shells, R.drawable.j25},
    {-1065061273, R.string.moss, R.drawable.j26},
    {-997080549, R.string.brick_house, R.drawable.j27},
    {-986054633, R.string.alcohol, R.drawable.j28},
    {-856368153, R.string.tobacco, R.drawable.j29},
    {-771598242, R.string.whale, R.drawable.j2a},
    {-755812327, R.string.energy, R.drawable.j2b},
    {-656317695, R.string.undead, R.drawable.j2c},
    {-655568275, R.string.alcoholic, R.drawable.j2d},
    {-572649923, R.string.wheat, R.drawable.j2e},
    {-544822287, R.string.ash, R.drawable.j2f},
    {-483512451, R.string.beast, R.drawable.j2g},
    {-423222666, R.string.fat, R.drawable.j2h},
    {-377411609, R.string.plankton, R.drawable.j2i},
    {-257381207, R.string.steam, R.drawable.j2j},
    {-162118366, R.string.sand, R.drawable.j2k},
    {-122990195, R.string.locomotive, R.drawable.j2l},
    {-105000219, R.string.swamp, R.drawable.j2m},
    {-62170635, R.string.assassin, R.drawable.j2n},
    {96806280, R.string.lizard, R.drawable.j2o},
    {484984156, R.string.water, R.drawable.j2p},
    {675366406, R.string.pig, R.drawable.j2q},
    {865211371, R.string.beetle, R.drawable.j2r},
    {884215258, R.string.barbecue, R.drawable.j2s},
    {891172849, R.string.bacteria, R.drawable.j2t},
    {1157098399, R.string.corpse, R.drawable.j2u},
    {1336401804, R.string.zombie, R.drawable.j2v},
    {1370440309, R.string.bread, R.drawable.j2w},
    {1497051254, R.string.stone, R.drawable.j2x},
    {1587603945, R.string.ceramics, R.drawable.j2y},
    {1682046878, R.string.earth, R.drawable.j2z},
    {1723218833, R.string.mushroom, R.drawable.j30},
    {1784391671, R.string.glass, R.drawable.j31},
    {1801071216, R.string.steam_engine, R.drawable.j32},
    {2010209331, R.string.soap, R.drawable.j33},
    {2029690015, R.string.poisoned_weapons, R.drawable.j34},
    {-2137290797, R.string.fire_elemental, R.drawable.j35},
    {-1909743997, R.string.vampire, R.drawable.j36},
    {-1781950697, R.string.bicycle, R.drawable.j37},
    {-1597469025, R.string.manure, R.drawable.j38},
    {-1480516037, R.string.egg, R.drawable.j39},
    {-1070344080, R.string.feather, R.drawable.j3a},
    {-1038533754, R.string.worm, R.drawable.j3b},
    {-969202581, R.string.hero, R.drawable.j3c},
    {-904945386, R.string.electricity, R.drawable.j3d},
    {-735663872, R.string.bird, R.drawable.j3e},
    {-669029057, R.string.firearms, R.drawable.j3f},
    {-529183310, R.string.paper, R.drawable.j3g},
    {-227845137, R.string.werewolf, R.drawable.j3h},
    {-12046818, R.string.book, R.drawable.j3i},
    {680100863, R.string.salamander, R.drawable.j3j},
    {-190215940, R.string.ashtray, R.drawable.j3k},
    {521519461, R.string.vulture, R.drawable.j3l},
    {677076820, R.string.sailor, R.drawable.j3m},
    {1751139988, R.string.tequila, R.drawable.j3n},
    {1462894090, R.string.caviar, R.drawable.j3o},
    {-1509834543, R.string.panda, R.drawable.j3p},
    {-1997575869, R.string.iodine, R.drawable.j3q},
    {1114214040, R.string.peat, R.drawable.j3r},
    {1458508889, R.string.city, R.drawable.j3s},
    {-208735390, R.string.sniper, R.drawable.j3t},
    {1494667032, R.string.flu, R.drawable.j3u},
    {1174789098, R.string.typhoon, R.drawable.j3v},
    {2037938584, R.string.scientist, R.drawable.j3w},
    {-454529387, R.string.combustion_engine, R.drawable.j3x},
    {-1249109182, R.string.pressure, R.drawable.j3y},
    {-407994551, R.string.fossil, R.drawable.j3z},
    {898411947, R.string.kerogen, R.drawable.j40},
    {-181619466, R.string.bitumen, R.drawable.j41},
    {1421269675, R.string.petroleum, R.drawable.j42},
    {859003058, R.string.gasoline, R.drawable.j43},
    {469767611, R.string.motorcycle, R.drawable.j44},
    {1073065795, R.string.light_bulb, R.drawable.j45},
    {316475431, R.string.car, R.drawable.j46},
    {-1309665421, R.string.vw_beetle, R.drawable.j47},
    {706675751, R.string.uncut_diamond, R.drawable.j48},
    {-726165922, R.string.diamond, R.drawable.j49},
    {1180599618, R.string.soured_milk, R.drawable.j4a},
    {-474444260, R.string.quark_cheese, R.drawable.j4b},
    {377340358, R.string.whey, R.drawable.j4c},
    {-424900499, R.string.cheese, R.drawable.j4d},
    {-495628822, R.string.frog, R.drawable.j4e},
    {-1638329533, R.string.mite, R.drawable.j4f},
    {-658537671, R.string.plesiosauria, R.drawable.j4g},
    {129129064, R.string.spinning_wheel, R.drawable.j4h},
    {-109042000, R.string.snail, R.drawable.j4i},
    {584454214, R.string.mold, R.drawable.j4j},
    {-1222658413, R.string.ectoplasm, R.drawable.j4k},
    {-1244557391, R.string.grove, R.drawable.j4l},
    {-702173799, R.string.forest, R.drawable.j4m},
    {-2111143406, R.string.bear, R.drawable.j4n},
    {280376717, R.string.electric_eel, R.drawable.j4o},
    {711309978, R.string.electric_ray, R.drawable.j4p},
    {186321285, R.string.sushi, R.drawable.j4q},
    {95650187, R.string.dam, R.drawable.j4r},
    {-1670497305, R.string.beaver, R.drawable.j4s},
    {-385481266, R.string.chicken, R.drawable.j4t},
    {1300619823, R.string.frankenstein, R.drawable.j4u},
    {198688861, R.string.hen_coop, R.drawable.j4v},
    {-529995229, R.string.weevil, R.drawable.j4w},
    {-174434584, R.string.x_1up, R.drawable.j4x},
    {-2031377184, R.string.beach, R.drawable.j4y},
    {1970235354, R.string.grave, R.drawable.j4z},
    {-1504523787, R.string.cemetery, R.drawable.j50},
    {-308823835, R.string.lamp, R.drawable.j51},
    {-509235877, R.string.light, R.drawable.j52},
    {338100856, R.string.christmas_tree, R.drawable.j53},
    {799674484, R.string.twilight_saga, R.drawable.j54},
    {1884767176, R.string.petri_dish, R.drawable.j55},
    {-565037054, R.string.geyser, R.drawable.j56},
    {1051584966, R.string.rust, R.drawable.j57},
    {-1205754326, R.string.bat, R.drawable.j58},
    {-1325243117, R.string.pillow, R.drawable.j59},
    {2031778483, R.string.sick, R.drawable.j5a},
    {1888140552, R.string.hospital, R.drawable.j5b},
    {-2070531245, R.string.sandwich, R.drawable.j5c},
    {-994143230, R.string.explosion, R.drawable.j5d},
    {-311914260, R.string.coffin, R.drawable.j5e},
    {-1082726500, R.string.fisherman, R.drawable.j5f},
    {1831660876, R.string.firefly, R.drawable.j5g},
    {1169793139, R.string.hydrogen, R.drawable.j5h},
    {-132821282, R.string.oxygen, R.drawable.j5i},
    {-1767080171, R.string.lichen, R.drawable.j5j},
    {1619622805, R.string.kama_sutra, R.drawable.j5k},
    {514846038, R.string.smoke, R.drawable.j5l},
    {-447065522, R.string.oxyhydrogen, R.drawable.j5m},
    {1092595765, R.string.idea, R.drawable.j5n},
    {-222893652, R.string.farmer, R.drawable.j5o},
    {-460194023, R.string.penicillin, R.drawable.j5p},
    {581169373, R.string.motorboat, R.drawable.j5q},
    {1826786956, R.string.thunderstorm, R.drawable.j5r},
    {1911005598, R.string.volcano, R.drawable.j5s},
    {-954306540, R.string.knife, R.drawable.j5t},
    {-575784525, R.string.stake, R.drawable.j5u},
    {-1292023629, R.string.molotov_cocktail, R.drawable.j5v},
    {-1485893390, R.string.pinocchio, R.drawable.j5w},
    {-1840142824, R.string.leech, R.drawable.j5x},
    {1970768324, R.string.fondue, R.drawable.j5y},
    {-368993388, R.string.chariot, R.drawable.j5z},
    {525646599, R.string.caramel, R.drawable.j60},
    {-1158474495, R.string.yarn, R.drawable.j61},
    {705154992, R.string.sweater, R.drawable.j62},
    {-1018808056, R.string.museum, R.drawable.j63},
    {-190112185, R.string.lighthouse, R.drawable.j64},
    {1724537516, R.string.swine_flu, R.drawable.j65},
    {-2142098413, R.string.hourglass, R.drawable.j66},
    {1010974717, R.string.batman, R.drawable.j67},
    {1020395837, R.string.bacon, R.drawable.j68},
    {-342256429, R.string.soldier, R.drawable.j69},
    {519554026, R.string.lava_lamp, R.drawable.j6a},
    {-169089437, R.string.toast, R.drawable.j6b},
    {-521377716, R.string.totoro, R.drawable.j6c},
    {279263881, R.string.wind, R.drawable.j6d},
    {-554684140, R.string.mario, R.drawable.j6e},
    {-1205459490, R.string.genie, R.drawable.j6f},
    {-1298455134, R.string.firefighter, R.drawable.j6g},
    {-77333435, R.string.carbon_dioxide, R.drawable.j6h},
    {-403817447, R.string.soda_water, R.drawable.j6i},
    {703514820, R.string.desert, R.drawable.j6j},
    {-1012186485, R.string.cactus, R.drawable.j6k},
    {1766396062, R.string.cochineal, R.drawable.j6l},
    {-1724553869, R.string.carmine, R.drawable.j6m},
    {695632929, R.string.coca_cola, R.drawable.j6n},
    {-1392496773, R.string.mcdonald_s, R.drawable.j6o},
    {-1268510938, R.string.obesity, R.drawable.j6p},
    {2101244317, R.string.diet, R.drawable.j6q},
    {-574645131, R.string.pizza, R.drawable.j6r},
    {1543974781, R.string.yoshi, R.drawable.j6s},
    {-1671331813, R.string.zoo, R.drawable.j6t},
    {245089452, R.string.avian_flu, R.drawable.j6u},
    {-1599536784, R.string.scotch_whisky, R.drawable.j6v},
    {975398393, R.string.sand_storm, R.drawable.j6w},
    {-365762924, R.string.ozone, R.drawable.j6x},
    {185924214, R.string.lightning_rod, R.drawable.j6y},
    {-1292096834, R.string.grape, R.drawable.j6z},
    {-1694383354, R.string.cloud, R.drawable.j70},
    {2123054900, R.string.sky, R.drawable.j71},
    {-1625900481, R.string.sun, R.drawable.j72},
    {-1595791278, R.string.silicon, R.drawable.j73},
    {-1596760157, R.string.wine, R.drawable.j74},
    {175648383, R.string.champagne, R.drawable.j75},
    {920171077, R.string.flower, R.drawable.j76},
    {1048113690, R.string.fruit, R.drawable.j77},
    {-475104081, R.string.berry, R.drawable.j78},
    {-86605574, R.string.bar, R.drawable.j79},
    {-1933537013, R.string.scissors, R.drawable.j7a},
    {-1142894337, R.string.lightsaber, R.drawable.j7b},
    {1346161633, R.string.airplane, R.drawable.j7c},
    {-567315023, R.string.time, R.drawable.j7d},
    {-1295000404, R.string.prisoner, R.drawable.j7e},
    {1602755094, R.string.vinegar, R.drawable.j7f},
    {-1843483650, R.string.quetzalcoatl, R.drawable.j7g},
    {581207006, R.string.star, R.drawable.j7h},
    {443461014, R.string.lawn_mower, R.drawable.j7i},
    {-956704088, R.string.tractor, R.drawable.j7j},
    {-1718010671, R.string.fugu, R.drawable.j7k},
    {1990262039, R.string.sunflower, R.drawable.j7l},
    {-1788285629, R.string.mouse, R.drawable.j7m},
    {-532150489, R.string.cat, R.drawable.j7n},
    {-125201132, R.string.sith, R.drawable.j7o},
    {-481176266, R.string.jedi, R.drawable.j7p},
    {1934803715, R.string.star_wars, R.drawable.j7q},
    {544686402, R.string.santa_claus, R.drawable.j7r},
    {354418307, R.string.old_man, R.drawable.j7s},
    {161301901, R.string.aluminium, R.drawable.j7t},
    {1287571523, R.string.mirror, R.drawable.j7u},
    {1212097111, R.string.moon, R.drawable.j7v},
    {-1102323887, R.string.mummy, R.drawable.j7w},
    {-318946002, R.string.fabergee_egg, R.drawable.j7x},
    {-1755036075, R.string.perfume, R.drawable.j7y},
    {46964232, R.string.silver, R.drawable.j7z},
    {-1548485549, R.string.ice, R.drawable.j80},
    {-71840989, R.string.juice, R.drawable.j81},
    {25181481, R.string.ghostbusters, R.drawable.j82},
    {-368922949, R.string.mentos, R.drawable.j83},
    {1175076960, R.string.robin_hood, R.drawable.j84},
    {1294231938, R.string.bow, R.drawable.j85},
    {1974854043, R.string.the_beatles, R.drawable.j86},
    {1092093968, R.string.sex_and_the_city, R.drawable.j87},
    {1991177144, R.string.country, R.drawable.j88},
    {1538053298, R.string.continent, R.drawable.j89},
    {-874712941, R.string.planet, R.drawable.j8a},
    {1845368294, R.string.cancer, R.drawable.j8b},
    {765470010, R.string.lance_armstrong, R.drawable.j8c},
    {-1481514560, R.string.scotland, R.drawable.j8d},
    {939058918, R.string.russia, R.drawable.j8e},
    {-592241108, R.string.iceland, R.drawable.j8f},
    {-1538423905, R.string.france, R.drawable.j8g},
    {628376207, R.string.mexico, R.drawable.j8h},
    {623824077, R.string.usa, R.drawable.j8i},
    {932141644, R.string.japan, R.drawable.j8j},
    {189006555, R.string.germany, R.drawable.j8k},
    {839672245, R.string.united_kingdom, R.drawable.j8l},
    {1238151879, R.string.china, R.drawable.j8m},
    {997566589, R.string.saudi_arabia, R.drawable.j8n},
    {-33850085, R.string.italy, R.drawable.j8o},
    {1322242522, R.string.switzerland, R.drawable.j8p},
    {-631911700, R.string.india, R.drawable.j8q},
    {2061359429, R.string.egypt, R.drawable.j8r},
    {-432001918, R.string.venice, R.drawable.j8s},
    {-1761123350, R.string.kangaroo, R.drawable.j8t},
    {-473932952, R.string.australia, R.drawable.j8u},
    {-1899245553, R.string.transylvania, R.drawable.j8v},
    {881614605, R.string.romania, R.drawable.j8w},
    {391430037, R.string.salo, R.drawable.j8x},
    {801149135, R.string.ukraine, R.drawable.j8y},
    {-738542822, R.string.sauna, R.drawable.j8z},
    {-653970484, R.string.finland, R.drawable.j90},
    {1305619586, R.string.kilt, R.drawable.j91},
    {-1267711946, R.string.clock, R.drawable.j92},
    {-1138643639, R.string.swiss_army_knife, R.drawable.j93},
    {603995705, R.string.wolf, R.drawable.j94},
    {-171081766, R.string.dog, R.drawable.j95},
    {-1342143190, R.string.statue, R.drawable.j96},
    {-474638608, R.string.belarus, R.drawable.j97},
    {2013937596, R.string.elephant, R.drawable.j98},
    {716683454, R.string.fried_chicken, R.drawable.j99},
    {-1950464763, R.string.statue_of_liberty, R.drawable.j9a},
    {-372628340, R.string.albert_einstein, R.drawable.j9b},
    {1790960605, R.string.ambulance, R.drawable.j9c},
    {1780695223, R.string.catdog, R.drawable.j9d},
    {-370125458, R.string.rainbow, R.drawable.j9e},
    {6688215, R.string.doctor, R.drawable.j9f},
    {-420965196, R.string.vicodin, R.drawable.j9g},
    {-776645551, R.string.house_m_d, R.drawable.j9h},
    {1151134057, R.string.transistor, R.drawable.j9i},
    {-752213422, R.string.microchip, R.drawable.j9j},
    {-519638125, R.string.yoda, R.drawable.j9k},
    {66634777, R.string.alien, R.drawable.j9l},
    {-238375703, R.string.ufo, R.drawable.j9m},
    {-1273290039, R.string.bee, R.drawable.j9n},
    {-2100201948, R.string.honey, R.drawable.j9o},
    {-1502608250, R.string.sound, R.drawable.j9p},
    {335729776, R.string.music, R.drawable.j9q},
    {1751286661, R.string.penguin, R.drawable.j9r},
    {-375722082, R.string.ruby, R.drawable.j9s},
    {2024643564, R.string.dilemma, R.drawable.j9t},
    {856067689, R.string.philosophy, R.drawable.j9u},
    {-574870085, R.string.philosopher_s_stone, R.drawable.j9v},
    {-385425522, R.string.gold, R.drawable.j9w},
    {-448893972, R.string.coin, R.drawable.j9x},
    {276547795, R.string.money, R.drawable.j9y},
    {1011406027, R.string.robot, R.drawable.j9z},
    {-1200502408, R.string.camel, R.drawable.ja0},
    {2095049959, R.string.lobster, R.drawable.ja1},
    {193760636, R.string.dr_zoidberg, R.drawable.ja2},
    {-2050223638, R.string.piggy_bank, R.drawable.ja3},
    {-257768044, R.string.silk, R.drawable.ja4},
    {-834804121, R.string.r2_d2, R.drawable.ja5},
    {-302564341, R.string.sea, R.drawable.ja6},
    {-798227138, R.string.salt, R.drawable.ja7},
    {409258194, R.string.island, R.drawable.ja8},
    {-358167384, R.string.cocoa, R.drawable.ja9},
    {-651400743, R.string.chocolate, R.drawable.jaa},
    {913516367, R.string.hot_chocolate, R.drawable.jab},
    {-1315436239, R.string.e_book, R.drawable.jac},
    {341160083, R.string.beetroot, R.drawable.jad},
    {254603659, R.string.borscht, R.drawable.jae},
    {1881254649, R.string.crop_circles, R.drawable.jaf},
    {642180737, R.string.woman, R.drawable.jag},
    {-253310233, R.string.mermaid, R.drawable.jah},
    {-700193587, R.string.baby, R.drawable.jai},
    {-330578051, R.string.transformers, R.drawable.jaj}
  };

  /**
   * Inverts a color table. In each row, every entry from index 2 on is an element id, and it
   * becomes a key that maps to a new two-element array {row[0], row[1]}, the background and
   * foreground. Rows with fewer than three entries add nothing. If one id appears in two rows,
   * HashMap.put keeps the later row. For example, the row {3914239, 16777215, -726165922, ...}
   * maps DIAMOND's id -726165922 to {3914239, 16777215}.
   */
  private static Map<Integer, Integer[]> newMap(final Integer[][] entries) {
      final Map<Integer, Integer[]> map = new HashMap<Integer, Integer[]>();
        for(int x = 0; x < entries.length; x++) {
            Integer[] entry = entries[x];
            // y starts at 2 because indexes 0 and 1 hold the two colors, not ids.
            for(int y = 2; y < entry.length; y++) {
                map.put(entry[y], new Integer[] {entry[0], entry[1]});
            }
        }

      return map;
  }

  // each row: background color, foreground color, then the element ids using them
  private static final Integer[][] COLORS_PRE = {
    {0, 13421772, -473932952, -474638608, 1238151879, 2061359429, -653970484, -1538423905, 189006555, -592241108,
      -631911700, -33850085, 932141644, 628376207, 881614605, 939058918, 997566589, -1481514560, 1322242522,
      -1899245553, 801149135, 839672245, 623824077},
    {0, 16777215, -181619466, 1201138134, 1421269675, 514846038},
    {3914239, 16777215, -726165922, -318946002, 253560921, -2050223638, 706675751},
    {10040012, 0, 341160083, 254603659, 175648383, -1292096834, -1596760157},
    {10053171, 16755302, -2142098413, 409258194, -1597469025, 584454214, 480956739, 1051584966, 975398393,
      -105000219},
    {11726839, 38550, -986054633, -565037054, 1169793139, -1548485549, -71840989, 1751286661, -1755036075,
      -738542822, -1599536784, -302564341, -403817447, 1751139988, 1602755094, 1977545079, 484984156},
    {11726839, 8421504, -1679914090, -1921127562, 889330958, 193180192, 874868048},
    {12377276, 2198305, 346494005, 66634777, -475104081, -1012186485, 1060638682, 270899794, 920171077,
      -702173799, 1048113690, 1815471218, -1244557391, -1767080171, 276547795, -1065061273, 1723218833,
      -1485893390, -1717129470, -1706095173, 1181507795, 1990262039, -856368153, 1552446348, -572649923,
      -2040936899, -519638125, 1543974781},
    {13421772, 10040012, -1222658413, 1300619823, -1205459490, -2010032594, -1782144166, 2059968434,
      -1102323887, -1843483650, -125201132, -1110709580, -521377716, -656317695, -1909743997, -227845137,
      1336401804},
    {13979136, 16777215, 525646599, -651400743, -358167384, 913516367},
    {14863040, 10638641, 206538951, 124300927, -1724553869, 205987649, 1319315401, -1688740830, 1682046878,
      898411947, 1793567231, 1404161529, 1114214040, -1292165857, -162118366, -1595791278, -575784525, 1497051254},
    {15066597, 8421504, 1346161633, 161301901, 1736577065, -1781950697, 1146456452, -12046818, 1294231938,
      -997080549, 1845368294, 134442983, -1504523787, 1587603945, -368993388, 338100856, -1267711946, 1000839340,
      -1754894359, -311914260, -448893972, 95650187, 2024643564, -1337392271, -1315436239, -669029057, 1784391671,
      1970235354, 978541648, 198688861, 1888140552, 309414983, 1305619586, -954306540, 443461014, 598054009,
      -122990195, 334118653, -752213422, 1287571523, 581169373, -1018808056, 335729776, -529183310, 856067689,
      2029690015, -834804121, 1011406027, 46964232, -1508311192, -1502608250, 129129064, -1342143190, -1950464763,
      186321285, 705154992, -1138643639, 441351578, -1849766570, -956704088, 1151134057, -238375703, -432001918,
      289012888, -1158474495},
    {15066597, 14422844, 1363044215, 1370440309, 161702990, -1070344080, 907298825, 1789330867},
    {15071231, 11184810, 1043842739, -544822287, -77333435, -1694383354, 1360351839, -904945386, -755812327,
      -132821282, -447065522, -365762924, 2123054900, 2010209331, -257381207, 1523811463, 1826786956, 279263881},
    {16051173, 15443084, -372628340, -655568275, -62170635, -700193587, 1010974717, 6688215, 193760636,
      -222893652, -1298455134, -1082726500, 25181481, -969202581, -776645551, 1856585948, -481176266, 765470010,
      2134830389, -554684140, -253310233, 354418307, 1175076960, 677076820, 544686402, 2037938584, 2031778483,
      -208735390, -342256429, -1733692422, 642180737},
    {16310230, 14422844, 1020395837, 884215258, -1930954590, -423222666, 716683454, -1840142824, 1857012008,
      -1638329533, -574870085, -375722082, 391430037},
    {16310230, 15308410, 891172849, -1205754326, -2111143406, -483512451, -1670497305, 865211371, -735663872,
      1018323881, -1200502408, -532150489, 1780695223, -385481266, 1766396062, 1157098399, 2078064215, -171081766,
      280376717, 711309978, 2013937596, -1841846584, -495628822, -1718010671, -1761123350, -1139223513, 96806280,
      2095049959, -1788285629, -1509834543, 675366406, -377411609, -658537671, -1302597398, -1660262937,
      390887491, -1084874602, -109042000, 598703825, 982367150, 521519461, -529995229, -771598242, 603995705,
      -1038533754},
    {16711680, 0, 1619622805, 714907119},
    {16711680, 16777215, 1790960605, 695632929, -1392496773, -368922949},
    {16775065, 8421504, -2031377184, -424900499, 703514820, 1970768324, -574645131, -2070531245, -169089437},
    {16775065, 16725035, -1273290039, 1178660411, -994143230, 1541086402, 1831660876, -2137290797, 859003058,
      -385425522, -2100201948, -1997575869, -308823835, 2004979354, 1427862612, 519554026, -190112185,
      -1292023629, 1607718024, -370125458, 680100863, 581207006, 1308312650, -1625900481, 1911005598},
    {16777215, 10066431, -1620941670, -474444260, -798227138, 1180599618, -420965196, 377340358}
  };

  /**
   * Built by newMap during class initialization. It must stay declared after COLORS_PRE, because
   * static fields initialize in text order and newMap would otherwise receive null and throw.
   */
  private static final Map<Integer, Integer[]> COLORS = newMap(COLORS_PRE);
  /**
   * Ids for which isTerminal returns true. The set is created by this initializer and filled by
   * the static block below, which relies on this line having run first.
   */
  private static TreeSet<Integer> terminalIds = new TreeSet<Integer>();
  /**
   * Read-only maps built once in the static block: element id to title string resource id, and
   * element id to icon drawable resource id. getTitle and count use the first map, getIcon the
   * second.
   */
  private static final Map<Integer, Integer> IDS2STRING_IDS;
  private static final Map<Integer, Integer> IDS2DRAWABLE_IDS;

  static {
    // Splits each IDS2NAMES_PRE row into the two maps. The drawable entry is added only when the
    // row has a third column, so an id without one is absent from i2d and getIcon returns null for
    // it. A repeated id keeps the last row's values.
    Map<Integer, Integer> i2s = new HashMap<Integer, Integer>();
    Map<Integer, Integer> i2d = new HashMap<Integer, Integer>();
    for(Integer[] a : IDS2NAMES_PRE) {
      i2s.put(a[0], a[1]);
      if(a.length > 2) i2d.put(a[0], a[2]);
    }
    // The temporary HashMaps are wrapped as unmodifiable views, so code elsewhere cannot change
    // the tables after initialization.
    IDS2STRING_IDS = Collections.unmodifiableMap(i2s);
    IDS2DRAWABLE_IDS = Collections.unmodifiableMap(i2d);

    // Fills the terminal set one id at a time. A TreeSet ignores a repeated add, so listing an id
    // twice does no harm, and isTerminal then does a logarithmic-time lookup.
    terminalIds.add(-372628340);
    terminalIds.add(1790960605);
    terminalIds.add(-190215940);
    terminalIds.add(245089452);
    terminalIds.add(1020395837);
    terminalIds.add(-86605574);
    terminalIds.add(1010974717);
    terminalIds.add(-474638608);
    terminalIds.add(1294231938);
    terminalIds.add(-1200502408);
    terminalIds.add(525646599);
    terminalIds.add(1780695223);
    terminalIds.add(-1504523787);
    terminalIds.add(1881254649);
    terminalIds.add(193760636);
    terminalIds.add(2061359429);
    terminalIds.add(280376717);
    terminalIds.add(711309978);
    terminalIds.add(-994143230);
    terminalIds.add(-1315436239);
    terminalIds.add(-653970484);
    terminalIds.add(-1298455134);
    terminalIds.add(1831660876);
    terminalIds.add(-1082726500);
    terminalIds.add(1300619823);
    terminalIds.add(-1718010671);
    terminalIds.add(-1205459490);
    terminalIds.add(189006555);
    terminalIds.add(25181481);
    terminalIds.add(913516367);
    terminalIds.add(-776645551);
    terminalIds.add(-592241108);
    terminalIds.add(409258194);
    terminalIds.add(-33850085);
    terminalIds.add(932141644);
    terminalIds.add(-71840989);
    terminalIds.add(765470010);
    terminalIds.add(519554026);
    terminalIds.add(-1840142824);
    terminalIds.add(-1767080171);
    terminalIds.add(-190112185);
    terminalIds.add(-122990195);
    terminalIds.add(-253310233);
    terminalIds.add(-1638329533);
    terminalIds.add(-1292023629);
    terminalIds.add(581169373);
    terminalIds.add(469767611);
    terminalIds.add(335729776);
    terminalIds.add(-1462506186);
    terminalIds.add(253560921);
    terminalIds.add(1751286661);
    terminalIds.add(1884767176);
    terminalIds.add(1607718024);
    terminalIds.add(-2050223638);
    terminalIds.add(-1325243117);
    terminalIds.add(-1485893390);
    terminalIds.add(-874712941);
    terminalIds.add(-1295000404);
    terminalIds.add(-834804121);
    terminalIds.add(-370125458);
    terminalIds.add(881614605);
    terminalIds.add(-375722082);
    terminalIds.add(939058918);
    terminalIds.add(1051584966);
    terminalIds.add(677076820);
    terminalIds.add(680100863);
    terminalIds.add(-798227138);
    terminalIds.add(975398393);
    terminalIds.add(544686402);
    terminalIds.add(997566589);
    terminalIds.add(1092093968);
    terminalIds.add(-109042000);
    terminalIds.add(-208735390);
    terminalIds.add(2010209331);
    terminalIds.add(193180192);
    terminalIds.add(1990262039);
    terminalIds.add(705154992);
    terminalIds.add(441351578);
    terminalIds.add(-1110709580);
    terminalIds.add(-169089437);
    terminalIds.add(-330578051);
    terminalIds.add(799674484);
    terminalIds.add(1174789098);
    terminalIds.add(801149135);
    terminalIds.add(-656317695);
    terminalIds.add(839672245);
    terminalIds.add(1602755094);
    terminalIds.add(521519461);
    terminalIds.add(-529995229);
    terminalIds.add(377340358);
    terminalIds.add(-1671331813);
  }

  // key is the id itself when both ids are equal, otherwise their XOR;
  // 0 means no result, -1 means several results (see combination2)
  public static int combination(int a, int b) {
    // Stays 0 for any key missing from the switch, so an unknown pair, or ints that are not
    // element ids at all, simply have no result.
    int r = 0;
    // Equal ids use the id itself because a ^ a is always 0, which would merge every same-element
    // pair into one key. XOR is symmetric, so (a, b) and (b, a) share a key and callers need not
    // order the pair. For example, FISH with FISH gives key -1841846584, which the switch maps to
    // 1462894090, the CAVIAR id.
    int x = (a == b ? a : (a ^ b));

    // Each case sets a single result id. The value -1 marks a pair with several results, whose
    // list must then be fetched from combination2 with the same two ids. A -1 case therefore needs
    // a matching key in combination2; otherwise getCombinations logs a null list and skips the
    // pair.
    switch(x) {
      case -2147436823: r = -181619466; break;
      case -2140571262: r = -834804121; break;
      case -2124198062: r = -1950464763; break;
      // First of the multi-result keys: combination2 maps -2108361813 to {ARMS, TOOL}, that is
      // {1736577065, -1849766570}.
      case -2108361813: r = -1; break;
      case -2101112692: r = -2100201948; break;
      case -2097711845: r = 913516367; break;
      case -2089438016: r = -1; break;
      case -2065351093: r = 982176238; break;
      case -2052555110: r = 1300619823; break;
      case -2046020052: r = 1238151879; break;
      case -2044215950: r = -1142894337; break;
      case -2037337347: r = 186321285; break;
      case -2030914283: r = -1717129470; break;
      case -2027183125: r = -1; break;
      case -2024567153: r = -1599536784; break;
      case -2015224497: r = -1596760157; break;
      case -1993773198: r = 1970235354; break;
      case -1982750258: r = -1138643639; break;
      case -1975151496: r = 2134830389; break;
      case -1968915491: r = -554684140; break;
      case -1946883752: r = -71840989; break;
      case -1926207976: r = 245089452; break;
      case -1920503903: r = -1; break;
      case -1916741511: r = -1038533754; break;
      case -1907955521: r = 1543974781; break;
      case -1896534649: r = -1110709580; break;
      case -1896330615: r = 1300619823; break;
      case -1885978212: r = -738542822; break;
      case -1879198270: r = 1607718024; break;
      case -1867867107: r = -368993388; break;
      case -1865334113: r = 521519461; break;
      case -1864620655: r = 1826786956; break;
      case -1863393478: r = -33850085; break;
      case -1841846584: r = 1462894090; break;
      case -1822777996: r = -1660262937; break;
      case -1802853216: r = -1625900481; break;
      case -1802157470: r = 1363044215; break;
      case -1796648137: r = -565037054; break;
      case -1792128537: r = -1950464763; break;
      case -1786235241: r = -1706095173; break;
      case -1783650964: r = -86605574; break;
      case -1778580553: r = -771598242; break;
      case -1778068602: r = 1336401804; break;
      case -1774019596: r = 932141644; break;
      case -1763248993: r = 2061359429; break;
      case -1758476507: r = -1; break;
      case -1755301211: r = 134442983; break;
      case -1742227623: r = 1212097111; break;
      case -1715329212: r = -544822287; break;
      case -1713997439: r = -776645551; break;
      case -1713704673: r = -1485893390; break;
      case -1713259465: r = -1724553869; break;
      case -1711875960: r = -735663872; break;
      case -1709820289: r = 519554026; break;
      case -1705789802: r = 939058918; break;
      case -1699642527: r = -1679914090; break;
      case -1694383354: r = 2123054900; break;
      case -1688246107: r = -544822287; break;
      case -1676811563: r = -2142098413; break;
      case -1676632683: r = 409258194; break;
      case -1676623288: r = -1; break;
      case -1673563555: r = -997080549; break;
      case -1670135153: r = -1; break;
      case -1651800662: r = 2134830389; break;
      case -1646249815: r = -1298455134; break;
      case -1629414187: r = -1292023629; break;
      case -1622433657: r = -12046818; break;
      case -1613685967: r = -567315023; break;
      case -1605105951: r = 1073065795; break;
      case -1602677958: r = -1921127562; break;
      case -1598945948: r = 675366406; break;
      case -1592682364: r = 354418307; break;
      case -1581452272: r = 642180737; break;
      case -1534941651: r = -1102323887; break;
      case -1533857060: r = -544822287; break;
      case -1530557447: r = 1815471218; break;
      case -1523806397: r = 1543974781; break;
      case -1523211927: r = 1114214040; break;
      case -1523186251: r = 2123054900; break;
      case -1521203038: r = -653970484; break;
      // Self-combinations can chain. SKYSCRAPER with itself gives CITY (1458508889), CITY with
      // itself gives COUNTRY (case 1458508889), COUNTRY gives CONTINENT (case 1991177144), and
      // CONTINENT gives PLANET (case 1538053298), whose id -874712941 is listed in terminalIds.
      case -1508311192: r = 1458508889; break;
      case -1504132072: r = 865211371; break;
      case -1493631867: r = -375722082; break;
      case -1490976758: r = -342256429; break;
      case -1481996961: r = -1; break;
      case -1477734455: r = -1; break;
      case -1475926677: r = 1911005598; break;
      case -1446115206: r = 1990262039; break;
      case -1445742952: r = 1911005598; break;
      case -1434692757: r = 1789330867; break;
      case -1424945878: r = 603995705; break;
      case -1424920627: r = -33850085; break;
      case -1416937087: r = -372628340; break;
      case -1415754715: r = -2050223638; break;
      case -1400520283: r = 975398393; break;
      case -1393458033: r = -86605574; break;
      case -1383245344: r = 1784391671; break;
      case -1377781902: r = -1392496773; break;
      case -1371629024: r = 1048113690; break;
      case -1366545169: r = -495628822; break;
      case -1362467348: r = -1508311192; break;
      case -1345154498: r = -1102323887; break;
      case -1341076778: r = 245089452; break;
      case -1336465136: r = -474638608; break;
      case -1329981551: r = -1084874602; break;
      case -1329119580: r = 1011406027; break;
      case -1320209556: r = -86605574; break;
      case -1318208137: r = 2134830389; break;
      case -1307462777: r = -1717129470; break;
      case -1302597398: r = -1; break;
      case -1294132980: r = 716683454; break;
      case -1291315537: r = 1151134057; break;
      case -1289068204: r = -375722082; break;
      case -1278593326: r = 1845368294; break;
      case -1278123945: r = 1157098399; break;
      case -1267646391: r = -253310233; break;
      case -1258478291: r = -1249109182; break;
      case -1244557391: r = -702173799; break;
      case -1243804666: r = -190215940; break;
      case -1238622007: r = -1; break;
      case -1237080128: r = 2013937596; break;
      case -1223907806: r = -651400743; break;
      case -1220508342: r = -448893972; break;
      case -1203623655: r = -385481266; break;
      case -1201433890: r = -424900499; break;
      case -1174082270: r = -655568275; break;
      case -1168868936: r = 603995705; break;
      case -1164973604: r = -1; break;
      case -1158474495: r = 705154992; break;
      case -1149883940: r = -370125458; break;
      case -1147239931: r = -2050223638; break;
      case -1147025039: r = -726165922; break;
      case -1146203792: r = -544822287; break;
      case -1116236625: r = 1970768324; break;
      case -1114916696: r = 1888140552; break;
      case -1112740179: r = -447065522; break;
      case -1112247076: r = -424900499; break;
      case -1108255054: r = -1997575869; break;
      case -1098822004: r = -994143230; break;
      case -1084818869: r = -519638125; break;
      case -1079616271: r = -1509834543; break;
      case -1073373997: r = -2010032594; break;
      case -1058650005: r = 95650187; break;
      case -1055324444: r = -904945386; break;
      case -1047876445: r = 66634777; break;
      case -1039297064: r = 1911005598; break;
      case -1028772446: r = -311914260; break;
      case -1025592434: r = 1322242522; break;
      case -1020905198: r = -1; break;
      case -1015877832: r = -1298455134; break;
      case -1015797094: r = -1; break;
      case -1014963803: r = 2078064215; break;
      case -999572772: r = -1; break;
      case -976988471: r = 390887491; break;
      case -954306540: r = -1933537013; break;
      case -954250465: r = 1010974717; break;
      case -950082357: r = 189006555; break;
      case -942893059: r = 1346161633; break;
      case -930743008: r = -1342143190; break;
      case -924518702: r = -365762924; break;
      case -924504855: r = 2061359429; break;
      case -916816197: r = 2134830389; break;
      case -911828293: r = -483512451; break;
      case -902702518: r = -1; break;
      case -896573711: r = 1322242522; break;
      case -893327431: r = -1200502408; break;
      case -861674220: r = -1; break;
      case -852050214: r = -1; break;
      case -847303190: r = -2050223638; break;
      case -833219770: r = -385425522; break;
      case -832057589: r = 25181481; break;
      case -828413414: r = -1694383354; break;
      case -802344875: r = -1; break;
      case -793824407: r = 1238151879; break;
      case -783305181: r = 1845368294; break;
      case -768098640: r = 1831660876; break;
      case -767638962: r = -1268510938; break;
      case -743935364: r = 1212097111; break;
      case -740694387: r = 161301901; break;
      case -736008138: r = -385425522; break;
      case -735663872: r = -1; break;
      case -719515669: r = -592241108; break;
      case -707480591: r = 1619622805; break;
      case -704122168: r = -1481514560; break;
      case -702935180: r = -407994551; break;
      case -689445814: r = -1; break;
      case -650321448: r = 1180599618; break;
      case -644309141: r = -448893972; break;
      case -644197942: r = 1151134057; break;
      case -640531125: r = 1977545079; break;
      case -610931391: r = -1599536784; break;
      case -609297213: r = 623824077; break;
      case -593555434: r = -1841846584; break;
      case -578626817: r = -1; break;
      case -570053874: r = 1831660876; break;
      case -555147839: r = -1; break;
      case -550710939: r = -365762924; break;
      case -546262093: r = -385425522; break;
      case -544822287: r = -1; break;
      case -530806353: r = 642180737; break;
      case -516242967: r = 859003058; break;
      case -508981166: r = -473932952; break;
      case -508148393: r = 96806280; break;
      case -506808851: r = -1538423905; break;
      case -501728861: r = -1292096834; break;
      case -496032741: r = 642180737; break;
      case -489037586: r = -738542822; break;
      case -482905053: r = 341160083; break;
      case -482176428: r = 1146456452; break;
      case -478851667: r = -1; break;
      case -476272991: r = -1843483650; break;
      case -461455045: r = -752213422; break;
      case -458205114: r = 628376207; break;
      case -455055709: r = 677076820; break;
      case -432085561: r = 891172849; break;
      case -429059872: r = 1404161529; break;
      case -428948569: r = 581207006; break;
      case -426862237: r = -776645551; break;
      case -426240270: r = 25181481; break;
      case -426229193: r = 1157098399; break;
      case -425873674: r = -1670497305; break;
      case -412109645: r = 335729776; break;
      case -410273511: r = -403817447; break;
      case -409526577: r = -1; break;
      case -392998587: r = -2100201948; break;
      case -377426904: r = 1178660411; break;
      case -375332921: r = 280376717; break;
      case -374257597: r = -2100201948; break;
      case -373798521: r = 932141644; break;
      case -371887616: r = 1181507795; break;
      case -356646786: r = -2031377184; break;
      case -349355878: r = 441351578; break;
      case -342745165: r = 1370440309; break;
      case -341535137: r = 2061359429; break;
      case -335581149: r = 1051584966; break;
      case -322634070: r = 1523811463; break;
      case -320142990: r = 316475431; break;
      case -317012272: r = -1065061273; break;
      case -266061850: r = -986054633; break;
      case -264679072: r = 1766396062; break;
      case -257383356: r = 1571449482; break;
      case -250252362: r = -1; break;
      case -242742445: r = -375722082; break;
      case -238345146: r = -532150489; break;
      case -233049452: r = 706675751; break;
      case -230488509: r = 677076820; break;
      case -210156698: r = -1292165857; break;
      case -203876969: r = -1909743997; break;
      case -203247022: r = -1755036075; break;
      case -197630043: r = -365762924; break;
      case -171613911: r = 1180599618; break;
      case -168161707: r = -509235877; break;
      case -167824696: r = 206538951; break;
      case -162118366: r = 703514820; break;
      case -150407481: r = -1717129470; break;
      case -148587485: r = -368922949; break;
      case -141961263: r = -1843483650; break;
      case -134974619: r = 939058918; break;
      case -131250069: r = 1336401804; break;
      case -130579727: r = 765470010; break;
      case -127589449: r = 881614605; break;
      case -127344495: r = 484984156; break;
      case -125473477: r = -1899245553; break;
      case -114666101: r = -567315023; break;
      case -111072783: r = -1480516037; break;
      case -104946902: r = -257768044; break;
      case -97563768: r = -171081766; break;
      case -93065056: r = -834804121; break;
      case -79498739: r = -1596760157; break;
      case -76068471: r = 198688861; break;
      case -74170148: r = -1325243117; break;
      case -71193185: r = -532150489; break;
      case -65404167: r = -1462506186; break;
      case -64029387: r = 1018323881; break;
      case -62170635: r = -1; break;
      case -59181203: r = -495628822; break;
      case -56695276: r = -1082726500; break;
      case -55764897: r = 2134830389; break;
      case -49236291: r = -1; break;
      case -45225977: r = -370125458; break;
      case -41606098: r = 1881254649; break;
      case -41211612: r = 443461014; break;
      case -31146197: r = 2029690015; break;
      case -16754347: r = 978541648; break;
      case -15659906: r = -954306540; break;
      case -12046818: r = 598054009; break;
      case -3773919: r = -771598242; break;
      case 6423339: r = 6688215; break;
      case 15627285: r = -1761123350; break;
      case 19175644: r = -519638125; break;
      case 20511995: r = 544686402; break;
      case 22766231: r = -1761123350; break;
      case 28473613: r = 1766396062; break;
      case 30794356: r = 856067689; break;
      case 46949921: r = -1909743997; break;
      case 48245940: r = 334118653; break;
      case 50401030: r = 254603659; break;
      case 52105763: r = 839672245; break;
      case 53077601: r = 891172849; break;
      case 55510132: r = -1502608250; break;
      case 57373310: r = 346494005; break;
      case 57672399: r = 939058918; break;
      case 59897390: r = -448893972; break;
      case 60737998: r = 193760636; break;
      case 63070290: r = 1801071216; break;
      case 64584316: r = 1322242522; break;
      case 81941346: r = -1; break;
      case 88777134: r = -1273290039; break;
      case 88811102: r = 276547795; break;
      case 92448528: r = -1788285629; break;
      // LIZARD with itself has key 96806280, LIZARD's own id. The -1 sends callers to
      // combination2, which returns {EGG, LIZARD, LIZARD}.
      case 96806280: r = -1; break;
      case 103061382: r = -1; break;
      case 108099144: r = 525646599; break;
      case 110183068: r = 1751139988; break;
      case 119749521: r = 1751139988; break;
      case 122245670: r = -592241108; break;
      case 122908494: r = -1; break;
      case 124793340: r = -71840989; break;
      case 130314666: r = -62170635; break;
      case 139956914: r = 2013937596; break;
      case 141218107: r = 1793567231; break;
      // The only case whose result is not fixed. Math.random picks MAN (2134830389) or WOMAN
      // (642180737) with equal chance, so two calls with the same pair can disagree, and
      // getCombinations can print different outcomes for this pair on different calls.
      case 141332860: r = Math.random() < 0.5 ? 2134830389 : 642180737; break;
      case 146760623: r = -1; break;
      case 152617477: r = -529995229; break;
      case 153833717: r = -1733692422; break;
      case 158569020: r = 276547795; break;
      case 166904976: r = 6688215; break;
      case 175398583: r = -169089437; break;
      case 181292701: r = 978541648; break;
      case 182459458: r = -655568275; break;
      case 187298114: r = 1494667032; break;
      case 189805587: r = -656317695; break;
      case 194054602: r = -1718010671; break;
      case 195035889: r = 1607718024; break;
      case 195312927: r = 2095049959; break;
      case 197580504: r = 975398393; break;
      case 200392941: r = -529183310; break;
      case 208210399: r = 2059968434; break;
      case 215645038: r = -1; break;
      case 224280325: r = -330578051; break;
      case 251820961: r = 1051584966; break;
      case 260240892: r = 889330958; break;
      case 267098055: r = 1319315401; break;
      case 270436850: r = 1175076960; break;
      case 279927325: r = -1688740830; break;
      case 286065138: r = -370125458; break;
      case 289012888: r = -1781950697; break;
      case 289219772: r = -1; break;
      case 304239592: r = -454529387; break;
      case 337119626: r = 1845368294; break;
      case 360054411: r = -1; break;
      case 360200971: r = 124300927; break;
      case 361068797: r = 1780695223; break;
      case 362408070: r = 2101244317; break;
      case 371270993: r = -956704088; break;
      case 371689517: r = -631911700; break;
      case 392080289: r = -655568275; break;
      case 397621871: r = 6688215; break;
      case 401017707: r = 289012888; break;
      case 401545986: r = -1761123350; break;
      case 415038748: r = 1856585948; break;
      case 417599018: r = 1363044215; break;
      case 428828295: r = 1934803715; break;
      case 431133274: r = -1; break;
      case 435468185: r = 2031778483; break;
      case 451676115: r = -519638125; break;
      case 456876451: r = -1; break;
      case 461433635: r = 95650187; break;
      case 465963609: r = 341160083; break;
      case 467157026: r = 1934803715; break;
      case 472793378: r = -1018808056; break;
      case 473321015: r = 1018323881; break;
      case 474805524: r = -755812327; break;
      // WATER combined with itself uses key 484984156, its own id, and gives SEA, -302564341.
      case 484984156: r = -302564341; break;
      case 487778864: r = 205987649; break;
      case 495294848: r = -1; break;
      case 495406507: r = 874868048; break;
      case 516863276: r = 628376207; break;
      case 521833667: r = -125201132; break;
      case 523040605: r = -544822287; break;
      case 530399689: r = -407994551; break;
      case 532125344: r = 714907119; break;
      case 537371285: r = 1178660411; break;
      case 541496770: r = -12046818; break;
      case 543692405: r = -1671331813; break;
      case 548803585: r = 1970235354; break;
      case 556448475: r = 982367150; break;
      case 558832588: r = -1309665421; break;
      case 562581577: r = 1294231938; break;
      case 572008723: r = 997566589; break;
      case 573415245: r = 1552446348; break;
      case 576990276: r = -1295000404; break;
      case 585073647: r = -257381207; break;
      case 585600545: r = -407994551; break;
      case 591379794: r = -1018808056; break;
      case 591995653: r = -481176266; break;
      case 598703825: r = -1; break;
      case 609498314: r = -208735390; break;
      case 619049463: r = 1157098399; break;
      case 637918531: r = 309414983; break;
      case 640164397: r = 2031778483; break;
      case 643994802: r = -1337392271; break;
      case 656207285: r = 1541086402; break;
      case 657306769: r = 129129064; break;
      case 686403303: r = -1; break;
      case 704017069: r = -377411609; break;
      case 726521943: r = 705154992; break;
      case 726592252: r = 528693026; break;
      case 728393724: r = -1; break;
      case 739549908: r = 1881254649; break;
      case 744623180: r = -1315436239; break;
      case 746690133: r = 161702990; break;
      case 747103431: r = -1138643639; break;
      case 753585812: r = 1346161633; break;
      case 755115786: r = -473932952; break;
      case 759583196: r = -1; break;
      case 771787330: r = -655568275; break;
      case 815346361: r = -1; break;
      case 816100312: r = 839672245; break;
      case 819433001: r = 1305619586; break;
      case 820911491: r = 1238151879; break;
      case 830520117: r = -308823835; break;
      case 832424700: r = 1587603945; break;
      case 832967265: r = -1158474495; break;
      case 840626120: r = -365762924; break;
      case 848432220: r = -1724553869; break;
      case 865211371: r = 1974854043; break;
      case 869653887: r = -529183310; break;
      case 877624996: r = 598703825; break;
      case 889946852: r = -2111143406; break;
      case 890387205: r = -370125458; break;
      case 891267789: r = -700193587; break;
      case 896851434: r = 884215258; break;
      case 905361651: r = 1462894090; break;
      case 938408112: r = -856368153; break;
      case 960079490: r = 270899794; break;
      case 960530823: r = 2010209331; break;
      case 961711590: r = -222893652; break;
      case 964421009: r = 2013937596; break;
      case 964559630: r = -1; break;
      case 969265571: r = -1; break;
      case 982367150: r = -1; break;
      case 998039354: r = -1481514560; break;
      case 1000663395: r = 598703825; break;
      case 1005773627: r = -735663872; break;
      case 1026012412: r = 66634777; break;
      case 1026510537: r = -1; break;
      // AIR with itself gives WIND (279263881). As with the other self-combinations, the key is
      // the element's own id because of the a == b branch above.
      case 1043842739: r = 279263881; break;
      case 1056998237: r = -2070531245; break;
      case 1061632909: r = -1841846584; break;
      case 1067115356: r = 2004979354; break;
      case 1084272564: r = 1421269675; break;
      case 1085710021: r = -342256429; break;
      case 1087062646: r = 1092595765; break;
      case 1095218729: r = -575784525; break;
      case 1124811950: r = 1060638682; break;
      case 1137954827: r = 642180737; break;
      case 1138160924: r = 161301901; break;
      case 1138384480: r = -1595791278; break;
      case 1146629088: r = -2137290797; break;
      case 1150907801: r = -1754894359; break;
      case 1151134057: r = -752213422; break;
      case 1171485994: r = -162118366; break;
      case 1173059812: r = -1302597398; break;
      case 1178321371: r = 1174789098; break;
      case 1186465620: r = -1480516037; break;
      case 1194547614: r = -986054633; break;
      case 1195205562: r = 175648383; break;
      case 1202424074: r = -125201132; break;
      case 1203589683: r = -190112185; break;
      case 1224762804: r = 253560921; break;
      case 1235094271: r = -162118366; break;
      case 1235898501: r = -544822287; break;
      case 1236682793: r = 1497051254; break;
      case 1240674568: r = -1; break;
      case 1241993477: r = -432001918; break;
      case 1243867156: r = -572649923; break;
      case 1245507643: r = 677076820; break;
      case 1247644933: r = -1267711946; break;
      case 1267681165: r = -190112185; break;
      case 1278331303: r = 1114214040; break;
      case 1281409899: r = 982176238; break;
      case 1291694056: r = 1238151879; break;
      case 1300427565: r = -375722082; break;
      case 1304396572: r = 480956739; break;
      case 1308432131: r = 480956739; break;
      case 1318479229: r = -1638329533; break;
      case 1320317940: r = -1; break;
      case 1321671669: r = 2024643564; break;
      case 1325318948: r = -1840142824; break;
      case 1327110088: r = -834804121; break;
      case 1333528823: r = -1997575869; break;
      case 1334750289: r = 254603659; break;
      case 1334950119: r = -1267711946; break;
      case 1340281321: r = 1300619823; break;
      case 1357161918: r = 881614605; break;
      case 1360351839: r = -1; break;
      case 1361055979: r = -1782144166; break;
      case 1368873753: r = 982367150; break;
      case 1377985547: r = 898411947; break;
      case 1380783720: r = -475104081; break;
      case 1381714131: r = 1543974781; break;
      case 1383626892: r = -1; break;
      case 1389709375: r = -365762924; break;
      case 1401268016: r = 1157098399; break;
      case 1403522144: r = -1767080171; break;
      case 1405358072: r = -238375703; break;
      case 1412539004: r = -1; break;
      case 1436709082: r = -1; break;
      case 1445095405: r = -71840989; break;
      case 1453374786: r = -1138643639; break;
      case 1457883932: r = -574645131; break;
      case 1458508889: r = 1991177144; break;
      case 1467984691: r = -1; break;
      case 1480067038: r = 711309978; break;
      case 1481666300: r = -375722082; break;
      case 1483305666: r = -454529387; break;
      case 1483862681: r = -1273290039; break;
      case 1489064354: r = 521519461; break;
      case 1492360247: r = -407994551; break;
      case 1497051254: r = -1; break;
      case 1501039540: r = 714907119; break;
      case 1507670652: r = -532150489; break;
      case 1510815619: r = -1205754326; break;
      case 1517697325: r = 1360351839; break;
      case 1518609807: r = 920171077; break;
      case 1522691639: r = -1222658413; break;
      case 1522971024: r = 920171077; break;
      case 1530843916: r = -171081766; break;
      case 1534385341: r = 1336401804; break;
      case 1538053298: r = -874712941; break;
      case 1538157022: r = -460194023; break;
      case 1538302950: r = 175648383; break;
      case 1540693162: r = 46964232; break;
      case 1548742654: r = -904945386; break;
      case 1552446348: r = -1244557391; break;
      case 1552598220: r = -448893972; break;
      case 1553693004: r = 2037938584; break;
      case 1573997689: r = -669029057; break;
      case 1578433463: r = -521377716; break;
      case 1579039050: r = 680100863; break;
      case 1585237214: r = 96806280; break;
      case 1598394374: r = 1884767176; break;
      case 1602176800: r = 193180192; break;
      case 1608021913: r = 623824077; break;
      case 1618635957: r = -572649923; break;
      case 1636096534: r = -483512451; break;
      case 1636319378: r = -1; break;
      case 1643793453: r = 801149135; break;
      case 1644124505: r = -2111143406; break;
      case 1649915183: r = 1790960605; break;
      case 1662526044: r = -358167384; break;
      case 1666794903: r = -122990195; break;
      case 1669192911: r = 338100856; break;
      case 1673978490: r = 1287571523; break;
      case 1682046878: r = -1249109182; break;
      case 1692603160: r = -1; break;
      case 1696288687: r = -2070531245; break;
      case 1705438923: r = -1205459490; break;
      case 1710021233: r = -755812327; break;
      case 1728902853: r = -162118366; break;
      case 1731525387: r = -658537671; break;
      case 1745009080: r = 1427862612; break;
      case 1747517342: r = 443461014; break;
      case 1754741247: r = 1287571523; break;
      case 1760052336: r = -994143230; break;
      case 1765867293: r = -2031377184; break;
      case 1771930141: r = -1; break;
      case 1782431263: r = -574870085; break;
      case 1783677385: r = 1048113690; break;
      case 1793952068: r = 1151134057; break;
      case 1802095558: r = -1; break;
      case 1803759066: r = 1619622805; break;
      case 1808233108: r = 1790960605; break;
      case 1815471218: r = 1181507795; break;
      case 1825887176: r = -1; break;
      case 1829089790: r = -1; break;
      case 1871590360: r = -544822287; break;
      case 1874728598: r = -370125458; break;
      case 1894181803: r = 1723218833; break;
      case 1898051970: r = 469767611; break;
      case 1901562142: r = 1724537516; break;
      case 1909162212: r = -1933537013; break;
      case 1913728932: r = -1767080171; break;
      case 1917102866: r = 680100863; break;
      case 1919625835: r = -257768044; break;
      case 1936811506: r = -222893652; break;
      case 1937148005: r = -318946002; break;
      case 1939495620: r = 1020395837; break;
      case 1944759258: r = 1175076960; break;
      case 1946175264: r = -1102323887; break;
      case 1952736716: r = -407994551; break;
      case 1969666888: r = -1012186485; break;
      case 1970235354: r = -1504523787; break;
      case 1990035835: r = 1845368294; break;
      case 1991177144: r = 1538053298; break;
      case 1991500459: r = -1548485549; break;
      case 2006275411: r = 1751286661; break;
      case 2009475753: r = -1596760157; break;
      case 2020893203: r = -544822287; break;
      case 2024389314: r = -105000219; break;
      case 2028613255: r = -257768044; break;
      case 2033519795: r = -174434584; break;
      case 2038200164: r = -420965196; break;
      case 2038563379: r = 801149135; break;
      case 2045668234: r = -385481266; break;
      case 2048715474: r = 584454214; break;
      case 2063233467: r = 254603659; break;
      case 2065234635: r = -2070531245; break;
      case 2072501383: r = -1; break;
      case 2072929984: r = -447065522; break;
      case 2075558191: r = -771598242; break;
      case 2078064215: r = -1; break;
      case 2084619628: r = 799674484; break;
      case 2087946678: r = 1092093968; break;
      case 2092484240: r = -1292096834; break;
      case 2092556592: r = 193760636; break;
      case 2094456263: r = -1538423905; break;
      case 2102336272: r = -109042000; break;
      case 2109078077: r = 932141644; break;
      case 2111566996: r = -481176266; break;
      case 2115666497: r = 1010974717; break;
      case 2128304490: r = 695632929; break;
      case 2130455058: r = 1602755094; break;
      case 2131275889: r = 185924214; break;
      case 2134304003: r = 581169373; break;
      case 2135978803: r = -1102323887; break;
    }

    // Still 0 when no case matched. Callers treat 0 as no recipe and -1 as the cue to call
    // combination2.
    return r;
  }

  /**
   * Returns the result list for pairs that combination marks with -1, or null for any other pair.
   * It derives the key exactly as combination does, so the two switches must keep the same key
   * rule. A list may repeat an id or include one of the inputs. Each call builds a new array, so
   * callers may keep or modify it.
   */
  public static int[] combination2(int a, int b) {
    int[] r = null;
    // Same key rule as combination. Changing it in only one of the two methods would make -1
    // results point to the wrong list here, or to none.
    int x = (a == b ? a : (a ^ b));
    switch(x) {
      case -2108361813: r = new int[] {1736577065, -1849766570}; break;
      case -2089438016: r = new int[] {-62170635, 1157098399}; break;
      case -2027183125: r = new int[] {-77333435, 2134830389}; break;
      case -1920503903: r = new int[] {1856585948, 1857012008, 907298825, -1930954590}; break;
      case -1758476507: r = new int[] {-544822287, 514846038}; break;
      case -1676623288: r = new int[] {2134830389, -1139223513}; break;
      // Duplicates are kept. This pair yields ASH twice plus STEAM and ENERGY, and getCombinations
      // prints all four ids joined by plus signs.
      case -1670135153: r = new int[] {-544822287, -257381207, -544822287, -755812327}; break;
      case -1481996961: r = new int[] {1000839340, -1849766570}; break;
      case -1477734455: r = new int[] {-132821282, 1552446348}; break;
      // PTERODACTYL with itself (key -1302597398, which combination maps to -1) yields two
      // PTERODACTYLs and an EGG, and the returned array keeps the repeats in this order.
      case -1302597398: r = new int[] {-1302597398, -1302597398, -1480516037}; break;
      case -1238622007: r = new int[] {-798227138, -257381207}; break;
      case -1164973604: r = new int[] {1856585948, 1857012008, -1070344080, -1930954590}; break;
      case -1020905198: r = new int[] {2134830389, 1857012008, 907298825, -1620941670}; break;
      case -1015797094: r = new int[] {-565037054, -77333435}; break;
      case -999572772: r = new int[] {1911005598, 2004979354, -544822287}; break;
      case -902702518: r = new int[] {334118653, 1157098399, -1930954590}; break;
      case -861674220: r = new int[] {-1038533754, 1308312650}; break;
      case -852050214: r = new int[] {-2040936899, -1849766570}; break;
      case -802344875: r = new int[] {-1139223513, -1597469025, -1620941670}; break;
      case -735663872: r = new int[] {-1480516037, -735663872, -735663872}; break;
      case -689445814: r = new int[] {-132821282, 1169793139}; break;
      case -578626817: r = new int[] {-544822287, 1201138134}; break;
      case -555147839: r = new int[] {-969202581, -1930954590}; break;
      // ASH with itself yields {DUST, DUST}, while case 1360351839 below, DUST with itself, yields
      // {ASH, ASH}.
      case -544822287: r = new int[] {1360351839, 1360351839}; break;
      case -478851667: r = new int[] {-1733692422, -1930954590}; break;
      case -409526577: r = new int[] {1157098399, -1733692422, -1930954590}; break;
      case -250252362: r = new int[] {-1909743997, -1909743997}; break;
      case -62170635: r = new int[] {1157098399, 1157098399}; break;
      case -49236291: r = new int[] {623824077, -1538423905}; break;
      case 81941346: r = new int[] {2078064215, -1930954590}; break;
      case 96806280: r = new int[] {-1480516037, 96806280, 96806280}; break;
      case 103061382: r = new int[] {2031778483, 2031778483}; break;
      case 122908494: r = new int[] {-544822287, -544822287, 1201138134}; break;
      case 146760623: r = new int[] {-544822287, 2004979354}; break;
      case 215645038: r = new int[] {-700193587, 642180737}; break;
      case 289219772: r = new int[] {-1625900481, -544822287}; break;
      case 360054411: r = new int[] {2078064215, -1930954590}; break;
      case 431133274: r = new int[] {-755812327, 514846038}; break;
      case 456876451: r = new int[] {-77333435, -483512451}; break;
      case 495294848: r = new int[] {-474444260, 377340358}; break;
      case 598703825: r = new int[] {-1480516037, 598703825, 598703825}; break;
      case 686403303: r = new int[] {1178660411, -544822287}; break;
      case 728393724: r = new int[] {-554684140, -554684140}; break;
      case 759583196: r = new int[] {-132821282, -132821282, -132821282, -702173799}; break;
      case 815346361: r = new int[] {1336401804, 1336401804}; break;
      case 964559630: r = new int[] {1178660411, -544822287}; break;
      case 969265571: r = new int[] {-700193587, 642180737}; break;
      case 982367150: r = new int[] {-1480516037, 982367150, 982367150}; break;
      case 1026510537: r = new int[] {1602755094, 484984156}; break;
      case 1240674568: r = new int[] {-257381207, -755812327, 1497051254}; break;
      case 1320317940: r = new int[] {-132821282, -132821282, -1244557391}; break;
      case 1360351839: r = new int[] {-544822287, -544822287}; break;
      case 1383626892: r = new int[] {514846038, -544822287}; break;
      case 1412539004: r = new int[] {1178660411, -544822287}; break;
      case 1436709082: r = new int[] {-700193587, 2134830389}; break;
      case 1467984691: r = new int[] {2134830389, 1857012008, -423222666, 391430037}; break;
      case 1497051254: r = new int[] {1541086402, 1497051254}; break;
      case 1636319378: r = new int[] {-994143230, 514846038}; break;
      case 1692603160: r = new int[] {-544822287, -2010032594}; break;
      case 1771930141: r = new int[] {716683454, -2137290797}; break;
      case 1802095558: r = new int[] {-257381207, 1497051254}; break;
      case 1825887176: r = new int[] {-1849766570, 2134830389}; break;
      case 1829089790: r = new int[] {-1909743997, -227845137}; break;
      case 2072501383: r = new int[] {-1733692422, -1930954590}; break;
      case 2078064215: r = new int[] {-1480516037, 2078064215, 2078064215}; break;
    }

    // null means this key has no multi-result list; getCombinations checks for null before using
    // the array.
    return r;
  }

  /**
   * Builds a text listing of the known recipes that involve this element, either as an input or as
   * one of the results. rowSep goes between recipes and equSep between the inputs and the results.
   * getTitleHighlighted wraps this element's title in an HTML span, so the text is meant for a
   * view that renders HTML. It returns an empty string when nothing qualifies. The work grows with
   * the square of the number of ids in Workspace.openElements, and each pair calls combination and
   * Workspace.isKnownCombination.
   */
  public String getCombinations(final String rowSep, final String equSep) {
    String r = "";
    // Snapshot of the ids to pair up. The entries are cast to Integer below, so the collection
    // must hold Integer element ids.
    Object[] ids = Workspace.openElements.toArray();
    for(int i=0; i<ids.length; i++) {
      Integer a = (Integer)ids[i];
      // j starts at i, not i + 1, so each unordered pair is tried once and each id is also paired
      // with itself, which the self-combination keys in combination need.
      for(int j=i; j<ids.length; j++) {
        Integer b = (Integer)ids[j];
        // A nonzero result means a recipe exists. -1 sends the code to combination2 for the full
        // list, and any other value is wrapped as a one-element list so both cases share the code
        // below.
        int res_id = combination(a, b);
        if(res_id != 0) {
          int res_ids[];
          if (res_id == -1) {
            res_ids = combination2(a,b);

            if (res_ids == null) {
              // A -1 that has no matching combination2 case is logged and the pair is skipped,
              // instead of failing later on a null array.
              Log.d("getCombinations", "[?] null res_ids");
              continue;
            }
          } else {
            res_ids = new int[]{res_id};
          }

          // At this point res_ids cannot be null, because the null case has already continued the
          // loop.
          if (res_ids != null) {

            boolean ok = false;
            // The pair qualifies when this element is one of the inputs; otherwise it qualifies
            // only when this element's id appears among the results, and the loop stops at the
            // first match.
            if (a == id || b == id) {
              ok = true;
            } else {
              for(int k=0; k<res_ids.length; k++) {
                if(res_ids[k] == id) {
                  ok = true;
                  break;
                }
              }
            }
            // Only recipes that Workspace.isKnownCombination accepts for this exact input pair and
            // result list are printed. rowSep is appended only between entries, never before the
            // first one.
            if (ok && Workspace.isKnownCombination(a,b,res_ids)) {
              if (r.length() > 0) r += rowSep;
              // Puts this element first when a is this element, so the row starts with its
              // highlighted title. In every other case b is printed before a.
              if(a == id) {
                r += getTitleHighlighted(a) + " + " + getTitleHighlighted(b) + equSep;
              } else {
                r += getTitleHighlighted(b) + " + " + getTitleHighlighted(a) + equSep;
              }

              // Results are joined with " + " in array order, so a combination2 list prints every
              // id it holds, repeats included.
              for (int k=0; k<res_ids.length; k++) {
                if(k > 0) r += " + ";
                r += getTitleHighlighted(res_ids[k]);
              }
            }
          }
        }
      }
    }

    // Returns the accumulated text, which is empty when no pair qualified.
    return r;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////

  private Drawable icon;

  /**
   * Element id, fixed at construction; all color, title and icon lookups are keyed by it.
   */
  private int id;
  /**
   * Cached title text read from res in the constructor. width and the draw methods measure and
   * paint this copy, and updateTitle rereads it.
   */
  private String title;
  /**
   * Colors used for drawing. updateIcon sets them from COLORS and then, in icon rendering,
   * replaces them with fgColorIcon and a black background.
   */
  private int fg_color, bg_color;

  /**
   * Reused rectangles: mTitleBounds holds the title box and mIconBounds the icon box, and each
   * preDraw or draw recomputes both. width() also overwrites mTitleBounds with the raw text
   * bounds. getRect returns one of these objects directly, so callers see later changes to it.
   */
  private Rect mTitleBounds;
  private Rect mIconBounds;
  /**
   * Anchor point in canvas pixels: x is the horizontal center of the drawing and y its top edge.
   * Callers move the element by setting these and drawing again.
   */
  public int x=0, y=0;
  /**
   * Only drawWithIcon reads this. Setting it false hides the title under an icon; text-only
   * drawing always paints the title.
   */
  public boolean drawTitle = true;
  /**
   * Paint for the title. updateIcon sets its typeface, size and color, and its ascent and descent
   * decide the height of the text box.
   */
  private Paint paint;
  /**
   * Icon size used for layout: the drawable's intrinsic size scaled for the appearance mode. It
   * only has meaning while icon is non-null.
   */
  private int iw, ih;
  /**
   * Background shape built in updateAppearance. Each draw pass gives it the title bounds;
   * drawNoIcon paints it, while drawWithIcon only sets its bounds.
   */
  private GradientDrawable mShape;

  /**
   * Whether the fade from blank to icon has already been started for the current icon. updateIcon
   * and redraw reset it, so the next draw starts the 400 ms transition again.
   */
  private boolean transitionStarted = false;

  /**
   * Builds an element for an id that is present in the names table; an unknown id makes getTitle
   * unbox a null and throw. The Paint must exist before updateAppearance runs, because updateIcon
   * sets its typeface, size and color.
   */
  public Element(int _id) {
    super();
    id     = _id;
    title  = getTitle(_id);
    // These table colors are set here and then set again by updateIcon inside updateAppearance,
    // which replaces them in icon rendering.
    fg_color = fgColor(id);
    bg_color = bgColor(id);
    mTitleBounds = new Rect();
    mIconBounds  = new Rect();
    paint  = new Paint();
    paint.setAntiAlias(true);
    // With center alignment, the x passed to drawText is the middle of the title, which is why the
    // draw methods pass the box's horizontal center.
    paint.setTextAlign(Paint.Align.CENTER);
    updateAppearance();
  }

  /**
   * Returns a drawable loaded from the resources for id. It returns null when setContext has not
   * been called or when id has no icon entry. updateIcon wraps the result; callers outside it get
   * the plain drawable.
   */
  public static Drawable getIcon(int id) {
    Integer drawable_id = IDS2DRAWABLE_IDS.get(id);
    if(context != null && drawable_id != null)
      return context.getResources().getDrawable(drawable_id);
    return null;
  }

  /**
   * Instance shortcut that loads a new drawable on each call. That drawable is separate from the
   * wrapped icon this element draws.
   */
  public Drawable getIcon() {
    return getIcon(id);
  }

  /**
   * Forwards a Drawable.Callback to the current icon, so its transition can ask the host view to
   * redraw. updateAppearance replaces the icon, so the callback has to be set again after it runs.
   * In text rendering nothing is set.
   */
  public void setCallback(Drawable.Callback cb) {
    if(icon != null) icon.setCallback(cb);
  }

  /**
   * Recomputes colors, icon, paint and icon size for the current appearance. The colors are reset
   * from the tables first, so switching from an icon mode back to text restores the table colors
   * instead of keeping the icon-mode black background.
   */
  private void updateIcon() {
    fg_color = fgColor(id);
    bg_color = bgColor(id);

    // Cleared first so that text-only modes and ids without an icon end up with icon == null.
    // Every draw method uses that null to choose text rendering.
    icon = null;
    switch(appearance) {
      case APP_ICON_48:
      case APP_ICON_32:
      case APP_ICON_24:
        icon = getIcon(id);
        // context is non-null here, because getIcon returns null without it. The icon becomes the
        // second layer of a TransitionDrawable over R.drawable.blank, so drawWithIcon can fade it
        // in. This wrapper is also what allows drawWithIcon to cast icon to TransitionDrawable.
        if(icon != null) {
            Drawable d = context.getResources().getDrawable(R.drawable.blank);
            Drawable t[] = new Drawable[]{d,icon};
            icon = new TransitionDrawable(t);
            transitionStarted = false;
        }
        break;
    }

    // Text-only look: bold sans-serif at size 18, with the table colors left unchanged.
    if(icon == null) {
      paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
      paint.setTextSize(TEXTSIZE_NO_ICON);
    } else {
      paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
      paint.setTextSize(TEXTSIZE_WITH_ICON);
      // The box behind an icon is black, so the foreground comes from fgColorIcon, which avoids
      // black text on the black background.
      fg_color = fgColorIcon(id);
      bg_color = Color.BLACK;
      // Layout size starts at the drawable's intrinsic size and is scaled for the smaller modes,
      // multiplying before dividing. For an intrinsic 48 pixels, APP_ICON_32 gives 48*2/3 = 32,
      // APP_ICON_24 gives 48/2 = 24, and APP_ICON_48 keeps 48.
      iw = icon.getIntrinsicWidth();
      ih = icon.getIntrinsicHeight();
      switch(appearance) {
        case APP_ICON_32:
          iw = iw * 2/3;
          ih = ih * 2/3;
          break;

        case APP_ICON_24:
          iw /= 2;
          ih /= 2;
          break;
      }
    }

    // Applied last, so the title is painted with the icon-mode fg_color when that override
    // happened.
    paint.setColor(fg_color);
  }

  /**
   * Public entry point after the appearance changes. It rebuilds the icon state, then a background
   * shape whose style depends on the mode. It must call updateIcon first, because the shape uses
   * bg_color, which updateIcon may have replaced with black.
   */
  public void updateAppearance() {
    updateIcon();

    switch(appearance) {
      case APP_ICON_48:
      case APP_ICON_32:
      case APP_ICON_24:
        // Icon modes use a flat shape in bg_color, which is black when an icon is present.
        // drawWithIcon sets its bounds but does not paint it.
        mShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { bg_color, bg_color });
        break;
      case APP_TEXT_GRADIENT:
        // Gradient from a lighter top to a darker bottom: the HSV value of bg_color is divided by
        // 1.8 for the bottom color and multiplied by 1.8 for the top. A value of 0.5 gives about
        // 0.28 at the bottom and 0.9 at the top. colorToHSV runs again before the multiply because
        // the divide changed the array.
        float hsv[] = { 0, 0, 0 };
        Color.colorToHSV(bg_color, hsv);
        hsv[2] /= 1.8f;
        // HSVToColor without an alpha argument returns an opaque color, so both gradient colors
        // drop the partial alpha that bgColor gives table colors.
        int bg2 = Color.HSVToColor(hsv);
        Color.colorToHSV(bg_color, hsv);
        hsv[2] *= 1.8f;
        int bg1 = Color.HSVToColor(hsv);
        mShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { bg1, bg2 } );
        // Corner radius 8 rounds the box. APP_TEXT_ROUNDED uses the same radius with a single
        // color; APP_TEXT_FLAT has no radius.
        mShape.setCornerRadius(8);
        break;

      case APP_TEXT_ROUNDED:
         mShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { bg_color, bg_color });
         mShape.setCornerRadius(8);
         break;
      case APP_TEXT_FLAT:
         mShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { bg_color, bg_color });
         break;
      // An appearance outside 0..5 gets the flat single-color shape, and updateIcon treats it as
      // text-only.
      default:
         mShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { bg_color, bg_color });
         break;
    }
  }

  /**
   * Returns the table background for id with a lowered alpha, or opaque white when id has no color
   * row. The stored values are plain RGB below 0x1000000, so subtracting 0x20000000 wraps to
   * 0xE0000000 plus the RGB, an alpha of 0xE0. For example, the stored value 0 becomes 0xE0000000,
   * a mostly opaque black.
   */
  public static int bgColor(int id) {
    int ret = Color.WHITE;
    try {
      // COLORS.get returns null for an id with no row. Indexing that null throws the
      // NullPointerException caught below, which leaves the white default.
      ret = COLORS.get(id)[0] - 0x20000000;
    } catch(NullPointerException e) {
      // not found color, ok
    }
    return ret;
  }

  /**
   * Returns the table foreground for id, made fully opaque by adding 0xFF000000, or Color.BLACK
   * when id has no row. A stored foreground of 0 therefore becomes 0xFF000000, which is exactly
   * Color.BLACK, the value fgColorIcon tests for.
   */
  public static int fgColor(int id) {
    int ret = Color.BLACK;
    try {
      ret = COLORS.get(id)[1] + 0xFF000000;
    } catch(NullPointerException e) {
      // not found color, ok
    }
    return ret;
  }

  /**
   * Example: the row {10040012, 0, ...} holds BEETROOT's id. Its foreground comes out as
   * Color.BLACK, so this returns bgColor(BEETROOT), which is 10040012 - 0x20000000. Ids with no
   * color row also get black from fgColor, and therefore get white from bgColor here.
   */
  public static int fgColorIcon(int id) {
    int c = fgColor(id);
    // if fg color is black, as the background behind icons - use the bg color instead
    return (c == Color.BLACK) ? bgColor(id) : c;
  }

  /**
   * Returns the layout box from the last preDraw or draw. In text rendering that is the title box;
   * otherwise it is the icon box, widened and heightened in place to at least MIN_BOUNDS. For an
   * icon 24 pixels wide, d = (40 - 24)/2 = 8, so the box grows 8 pixels on each side to 40. The
   * title under an icon lies outside the returned rect.
   */
  public Rect getRect() {
    if(icon == null) {
      return mTitleBounds;
    } else {
      // Growth is centered on the icon. The next draw recomputes mIconBounds from x, y, iw and ih,
      // and once a side reaches 40 the condition is false, so repeated calls between draws do not
      // keep growing it.
      if(mIconBounds.width() < MIN_BOUNDS) {
        int d = (MIN_BOUNDS - mIconBounds.width())/2;
        mIconBounds.left -= d;
        mIconBounds.right += d;
      }

      if(mIconBounds.height() < MIN_BOUNDS) {
        int d = (MIN_BOUNDS - mIconBounds.height())/2;
        mIconBounds.top -= d;
        mIconBounds.bottom += d;
      }

      return mIconBounds;
    }
  }

  public int getID() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Looks up the title string through res. The id must be in the names table, because a missing
   * entry gives a null Integer that fails when it is unboxed for getString.
   */
  public static String getTitle(final int id) {
    return res.getString(IDS2STRING_IDS.get(id));
  }

  /**
   * Wraps the title in an orange HTML span only when id is this element's own id, which is how
   * getCombinations marks this element in each recipe line. The title is read from res again
   * rather than taken from the cached field.
   */
  public String getTitleHighlighted(final int id) {
    if(this.id == id)
      return "<span style=\"color:orange\">" + getTitle(id) + "</span>";
    else 
      return getTitle(id);
  }

  /**
   * Box height for the title: the line height, descent minus the negative ascent, plus PADY above
   * and below. The draw methods use the same formula for the title box.
   */
  public int height() {
    return (int)(paint.descent() - paint.ascent()) + PADY*2;
  }

  /**
   * Box width for the title: the measured text width plus PADX on each side. It measures into
   * mTitleBounds, so it overwrites the bounds left by the last draw until the next preDraw or
   * draw.
   */
  public int width() {
    paint.getTextBounds(title, 0, title.length(), mTitleBounds);
    return mTitleBounds.width() + PADX*2;
  }

  /**
   * Rereads the title from res after the string resources change. Drawing again afterwards
   * measures the boxes for the new text.
   */
  public void updateTitle(){
    title  = getTitle(id);
  }

  /**
   * Layout-only pass: computes mTitleBounds, mIconBounds and the shape bounds at the current x, y
   * without painting and without starting the icon fade, so getRect is valid before the first real
   * draw. A null canvas is accepted.
   */
  public void preDraw(Canvas canvas) {
    if(icon == null)
      drawNoIcon(canvas, false);
    else
      drawWithIcon(canvas, false);
  }

  /**
   * Paints the element. In icon rendering, the first call after updateIcon or redraw also starts
   * the fade-in.
   */
  public void draw(Canvas canvas) {
    if(icon == null)
      drawNoIcon(canvas, true);
    else
      drawWithIcon(canvas, true);
  }

  /**
   * Lays out the text box and paints it when asked. getTextBounds gives bounds relative to the
   * baseline origin, so the top is usually negative. The code pads the bounds by PADX, shifts them
   * to start at 0, then places the box with its top at y, centered on x. Example: text 60 pixels
   * wide is 78 wide after padding, t = 39, and the box spans x - 39 to x + 39.
   */
  public void drawNoIcon(Canvas canvas, boolean doActualDraw) {
    paint.getTextBounds(title, 0, title.length(), mTitleBounds);
    mTitleBounds.left   -= PADX; mTitleBounds.right += PADX;
    // Moving a negative top to 0 keeps the height. The top is overwritten with y a few lines
    // later, but the left shift matters for the centering below.
    if (mTitleBounds.top < 0) {
      mTitleBounds.bottom -= mTitleBounds.top; mTitleBounds.top = 0;
    }
    if (mTitleBounds.left < 0) {
      mTitleBounds.right -= mTitleBounds.left; mTitleBounds.left = 0;
    }
    mTitleBounds.top = y;
    // The height comes from font metrics, not from the measured glyphs, so titles with and without
    // descenders get boxes of equal height.
    mTitleBounds.bottom = y + PADY*2 + (int)(paint.descent() - paint.ascent());

    int t = mTitleBounds.width()/2;
    // After the left shift the box starts near 0, so adding x - t moves its middle to x.
    mTitleBounds.left += x - t; mTitleBounds.right += x - t;

    mShape.setBounds(mTitleBounds);

    if(doActualDraw && canvas != null) {
      mShape.draw(canvas);
      // The baseline sits descent plus PADY above the bottom, which works out to y + PADY -
      // ascent: PADY below the top, plus the font's ascent. The paint is center-aligned, so the x
      // passed is the middle of the box.
      canvas.drawText(title, mTitleBounds.left+mTitleBounds.width()/2, mTitleBounds.bottom - paint.descent() - PADY, paint);
    }
  }

  /**
   * Measures the title the same way as drawNoIcon. The icon box is placed first, with its top at y
   * and centered on x using iw and ih, and the title box starts at the icon's bottom. icon must be
   * non-null; preDraw and draw only call this in that case.
   */
  private void drawWithIcon(Canvas canvas, boolean doActualDraw) {
    paint.getTextBounds(title, 0, title.length(), mTitleBounds);
    mTitleBounds.left   -= PADX; mTitleBounds.right += PADX;
    if (mTitleBounds.top < 0) {
      mTitleBounds.bottom -= mTitleBounds.top; mTitleBounds.top = 0;
    }
    if (mTitleBounds.left < 0) {
      mTitleBounds.right -= mTitleBounds.left; mTitleBounds.left = 0;
    }

    mIconBounds.top    = y;
    mIconBounds.left   = x - iw/2;
    mIconBounds.right  = mIconBounds.left + iw;
    mIconBounds.bottom = mIconBounds.top + ih;

    // Stacks the title box directly below the icon, with the same height as in text rendering.
    mTitleBounds.top = mIconBounds.bottom;
    mTitleBounds.bottom = mTitleBounds.top + PADY*2 + (int)(paint.descent() - paint.ascent());

    int t = mTitleBounds.width()/2;
    mTitleBounds.left += x - t; mTitleBounds.right += x - t;

    mShape.setBounds(mTitleBounds);
    // The bounds are set even when nothing is painted, so the drawable and getRect agree after a
    // preDraw.
    icon.setBounds(mIconBounds);

    if(doActualDraw && canvas != null) {
      // The cast relies on updateIcon wrapping every non-null icon in a TransitionDrawable. The
      // 400 ms fade from the blank layer to the icon starts once, until redraw or updateIcon
      // clears the flag; calling startTransition on every frame would restart the fade each time.
      if(!transitionStarted) {
        ((TransitionDrawable)icon).startTransition(400);
        transitionStarted = true;
      }

      icon.draw(canvas);
      // The box bottom is the icon bottom plus 2*PADY plus the line height. Subtracting descent
      // and 2*PADY puts the baseline at the icon bottom minus ascent, so the text starts right
      // under the icon, PADY higher than in drawNoIcon's layout.
      if(drawTitle)
        canvas.drawText(title, mTitleBounds.left+mTitleBounds.width()/2, mTitleBounds.bottom - paint.descent() - PADY - PADY, paint);
    }
  }

  /**
   * Makes the next draw replay the fade-in from blank. It does not recompute layout, colors or
   * appearance.
   */
  public void redraw() {
    transitionStarted = false;
  }

  /**
   * Number of distinct ids in the names table, which is the number of elements that have a title.
   */
  public static int count() {
    return IDS2STRING_IDS.size();
  }

  /**
   * Stores the one context shared by all elements for getIcon. Call it before creating elements or
   * calling updateAppearance; otherwise icons resolve to null and elements render as text.
   */
  public static void setContext(Context c) {
    context = c;
  }

  /**
   * True when this element's id is in terminalIds. The static form below gives the same answer for
   * any id, including ids for which no Element exists.
   */
  public boolean isTerminal() {
    return terminalIds.contains(id);
  }

  public static boolean isTerminal(int id) {
    return terminalIds.contains(id);
  }

  /**
   * True for appearance 3 to 5. It reads only the mode, so it can be false while an element still
   * draws as text because its icon is missing or no context was set.
   */
  public static boolean isTextOnly() {
    return appearance == APP_TEXT_GRADIENT || appearance == APP_TEXT_ROUNDED || appearance == APP_TEXT_FLAT;
  }
}
