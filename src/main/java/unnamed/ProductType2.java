/*
 * Maps a stored numeric product id to a small object carrying a type code string, a numeric type
 * value and a flag. ProductId.fromValue turns an int into an enum constant by position, and create
 * picks the matching subclass with a switch. Each subclass only sets the three inherited fields in
 * its constructor. Ids outside the enum range, null and unlisted constants all yield
 * UnknownProductType, which ChargeLockerManager.getProductType treats as not yet resolved and
 * retries.
 */
package unnamed;

public class ProductType2 {
    /**
     * False by default; four subclasses set it to true, and isFlagged exposes it.
     */
    protected boolean flagged = false;
    /**
     * The base defaults give the same code "-1" as the unknown type. typeValue stays 0 on a bare
     * base instance, while the unknown subclass sets -1.
     */
    public String typeCode = "-1";
    public int typeValue;

    public static ProductType2 create(ProductId id) {
        ProductType2 product = null;
        // A null id, which fromValue returns for out-of-range values, gives the unknown type
        // before the switch, since switching on a null enum throws a NullPointerException.
        if (id == null) {
            product = new UnknownProductType();
        } else {
            switch (id) {
                case GOKeyboard:
                    product = new GoKeyboardType();
                    break;
                case GOsms:
                    product = new GoSmsType();
                    break;
                case GOLocker:
                    product = new GoLockerType();
                    break;
                case ZeroLauncher:
                    product = new ZeroLauncherType();
                    break;
                case ZeroCamera:
                    product = new ZeroCameraType();
                    break;
                case KittyPlay:
                    product = new KittyPlayType();
                    break;
                case GoWeather:
                    product = new GoWeatherType();
                    break;
                case GoSecurity:
                    product = new GoSecurityType();
                    break;
                case GoLauncher:
                    product = new GoLauncherType();
                    break;
                case AppLocker:
                    product = new AppLockerType();
                    break;
                case ZeroBoost:
                    product = new ZeroBoostType();
                    break;
                case GoDIAL:
                    product = new GoDialType();
                    break;
                case GOPowerMaster:
                    product = new GoPowerMasterType();
                    break;
                case NextLauncher:
                    product = new NextLauncherType();
                    break;
                case DoubleOpen:
                    product = new DoubleOpenType();
                    break;
                case NextBrowser:
                    product = new NextBrowserType();
                    break;
                case GOKeyboardOld:
                    product = new GoKeyboardOldType();
                    break;
                case GoMusic:
                    product = new GoMusicType();
                    break;
                case GOKeyboardPro:
                    product = new GoKeyboardProType();
                    break;
                case GONews:
                    product = new GoNewsType();
                    break;
                case ColorJump:
                    product = new ColorJumpType();
                    break;
                // Any constant without a case here becomes the unknown type, so a newly added
                // ProductId also needs its own case and subclass to resolve.
                default:
                    product = new UnknownProductType();
                    break;
            }
        }

        return product;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public static class UnknownProductType extends ProductType2 {
        public UnknownProductType() {
            typeCode = "-1";
            // -1 here sets this type apart from the 0 a bare ProductType2 would carry.
            typeValue = -1;
        }
    }

    public static class ColorJumpType extends ProductType2 {
        /**
         * The code is a string and the value an int, and each subclass sets both independently.
         * The subclasses below follow the same pattern, some also setting flagged.
         */
        public ColorJumpType() {
            typeCode = "40";
            typeValue = 116;
        }
    }

    public static class GoNewsType extends ProductType2 {
        public GoNewsType() {
            typeCode = "36";
            typeValue = 107;
        }
    }

    public static class GoKeyboardProType extends ProductType2 {
        public GoKeyboardProType() {
            typeCode = "39";
            typeValue = 119;
            flagged = true;
        }
    }

    public static class GoMusicType extends ProductType2 {
        public GoMusicType() {
            typeCode = "38";
            typeValue = 109;
        }
    }

    public static class GoKeyboardOldType extends ProductType2 {
        public GoKeyboardOldType() {
            typeCode = "9";
            typeValue = 168;
        }
    }

    public static class NextBrowserType extends ProductType2 {
        public NextBrowserType() {
            typeCode = "32";
            typeValue = 21;
        }
    }

    public static class DoubleOpenType extends ProductType2 {
        public DoubleOpenType() {
            typeCode = "35";
            typeValue = 105;
            flagged = true;
        }
    }

    public static class NextLauncherType extends ProductType2 {
        public NextLauncherType() {
            typeCode = "11";
            typeValue = 13;
        }
    }

    public static class GoPowerMasterType extends ProductType2 {
        public GoPowerMasterType() {
            typeCode = "16";
            typeValue = 8;
        }
    }

    public static class GoDialType extends ProductType2 {
        public GoDialType() {
            typeCode = "34";
            typeValue = 68;
        }
    }

    public static class ZeroBoostType extends ProductType2 {
        public ZeroBoostType() {
            typeCode = "15";
            typeValue = 91;
        }
    }

    public static class AppLockerType extends ProductType2 {
        public AppLockerType() {
            typeCode = "20";
            typeValue = 100;
            flagged = true;
        }
    }

    public static class GoLauncherType extends ProductType2 {
        public GoLauncherType() {
            typeCode = "5";
            typeValue = 11;
        }
    }

    public static class GoWeatherType extends ProductType2 {
        public GoWeatherType() {
            typeCode = "12";
            typeValue = 2;
        }
    }

    public static class GoSecurityType extends ProductType2 {
        public GoSecurityType() {
            typeCode = "37";
            typeValue = 106;
        }
    }

    public static class KittyPlayType extends ProductType2 {
        public KittyPlayType() {
            typeCode = "10";
            typeValue = 47;
        }
    }

    public static class ZeroCameraType extends ProductType2 {
        public ZeroCameraType() {
            typeCode = "21";
            typeValue = 87;
        }
    }

    public static class ZeroLauncherType extends ProductType2 {
        public ZeroLauncherType() {
            typeCode = "8";
            typeValue = 73;
        }
    }

    public static class GoLockerType extends ProductType2 {
        public GoLockerType() {
            typeCode = "7";
            typeValue = 26;
        }
    }

    public static class GoSmsType extends ProductType2 {
        public GoSmsType() {
            typeCode = "6";
            typeValue = 6;
        }
    }

    public static class GoKeyboardType extends ProductType2 {
        public GoKeyboardType() {
            typeCode = "4";
            typeValue = 56;
            flagged = true;
        }
    }

    public enum ProductId {
        /**
         * Each constant's value equals its declaration position, and fromValue relies on this when
         * it indexes values() directly. Inserting or reordering constants without renumbering
         * would map values to the wrong product.
         */
        GOKeyboard(0),
        GOsms(1),
        GOLocker(2),
        ZeroLauncher(3),
        ZeroCamera(4),
        KittyPlay(5),
        GoWeather(6),
        GoSecurity(7),
        GoLauncher(8),
        AppLocker(9),
        ZeroBoost(10),
        GoDIAL(11),
        GOPowerMaster(12),
        NextLauncher(13),
        DoubleOpen(14),
        NextBrowser(15),
        GOKeyboardOld(16),
        GoMusic(17),
        GOKeyboardPro(18),
        GONews(19),
        ColorJump(20);

        /**
         * 枚举标识最小值
         */
        private static final int VALUE_MIN = 0;

        /**
         * 枚举标识最大值
         */
        private static final int VALUE_MAX = values().length;

        /**
         * 枚举标识
         */
        private int mValue;

        private ProductId(int value) {
            // getValue returns this stored value, but fromValue ignores it and uses the position
            // instead.
            mValue = value;
        }

        /**
         * 通过{@code value}参数获取{@link ProductId}枚举值
         *
         * @param value 枚举值标识
         * @return 如果{@code value}对应的枚举值存在，返回对应的枚举值；否则，返回{@code null}
         */
        public static ProductId fromValue(int value) {
            ProductId ret = null;
            // VALUE_MAX is values().length, 21 here, so valid values run from 0 to 20. For
            // example, 20 gives the last constant, while 21 or -1 give null.
            if (VALUE_MAX > value && value >= VALUE_MIN) {
                // values() builds a fresh array on each call, so callers cannot alter the enum's
                // order through it.
                ret = values()[value];
            }
            return ret;
        }

        public int getValue() {
            return mValue;
        }
    }
}
