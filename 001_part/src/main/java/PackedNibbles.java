// Packs one 4-bit field per flag bit (0, 1, 2, 4, ..., 0x100) into a long, highest nibble first.
public final class PackedNibbles
{
    public static long packedValue = 0;

    public static final int decodeFlags(long packed)
    {
        int result = 0;
        result |= isNibbleSet(packed, 1, 8) ? 1 : 0;
        result |= isNibbleSet(packed, 2, 8) ? 2 : 0;
        result |= isNibbleSet(packed, 4, 8) ? 4 : 0;
        result |= isNibbleSet(packed, 8, 8) ? 8 : 0;
        result |= isNibbleSet(packed, 0x10, 8) ? 0x10 : 0;
        result |= isNibbleSet(packed, 0x40, 8) ? 0x40 : 0;
        result |= isNibbleSet(packed, 0x80, 8) ? 0x80 : 0;
        result |= isNibbleSet(packed, 0x100, 8) ? 0x100 : 0;
        return result;
    }

    public static final int getNibble(long packed, int bit)
    {
        int value = 0;
        switch (bit)
        {
            case 0:
                value = (int) ((packed & 0xf000000000000000L) >> 60);
                break;
            case 1:
                value = (int) ((packed & 0xf00000000000000L) >> 56);
                break;
            case 2:
                value = (int) ((packed & 0xf0000000000000L) >> 52);
                break;
            case 4:
                value = (int) ((packed & 0xf000000000000L) >> 48);
                break;
            case 8:
                value = (int) ((packed & 0xf00000000000L) >> 44);
                break;
            case 0x10:
                value = (int) ((packed & 0xf0000000000L) >> 40);
                break;
            case 0x20:
                value = (int) ((packed & 0xf000000000L) >> 36);
                break;
            case 0x40:
                value = (int) ((packed & 0xf00000000L) >> 32);
                break;
            case 0x80:
                value = (int) ((packed & 0xf0000000L) >> 28);
                break;
            case 0x100:
                value = (int) ((packed & 0xf000000L) >> 24);
                break;
        }
        // a field holding only bit 8 counts as empty, except the first one
        if (bit != 0 && hasFlag(value, 8) && !hasFlag(value, 4) && !hasFlag(value, 2) && !hasFlag(value, 1)) {
            value = 0;
        }
        return value;
    }

    public static final long setNibble(long packed, int bit, int value)
    {
        switch (bit)
        {
            case 0:
                packed = packed & 0xfffffffffffffffL | (long) value << 60;
                break;
            case 1:
                packed = packed & 0xf0ffffffffffffffL | (long) value << 56;
                break;
            case 2:
                packed = packed & ~0xf0000000000000L | (long) value << 52;
                break;
            case 4:
                packed = packed & ~0xf000000000000L | (long) value << 48;
                break;
            case 8:
                packed = packed & ~0xf00000000000L | (long) value << 44;
                break;
            case 0x10:
                packed = packed & ~0xf0000000000L | (long) value << 40;
                break;
            case 0x20:
                packed = packed & ~0xf000000000L | (long) value << 36;
                break;
            case 0x40:
                packed = packed & ~0xf00000000L | (long) value << 32;
                break;
            case 0x80:
                packed = packed & ~0xf0000000L | (long) value << 28;
                break;
            case 0x100:
                packed = packed & ~0xf000000L | (long) value << 24;
                break;
        }
        return packed;
    }

    public static final long orNibble(long packed, int bit, int value)
    {
        switch (bit)
        {
            case 0:
                packed |= (long) value << 60;
                break;
            case 1:
                packed |= (long) value << 56;
                break;
            case 2:
                packed |= (long) value << 52;
                break;
            case 4:
                packed |= (long) value << 48;
                break;
            case 8:
                packed |= (long) value << 44;
                break;
            case 0x10:
                packed |= (long) value << 40;
                break;
            case 0x20:
                packed |= (long) value << 36;
                break;
            case 0x40:
                packed |= (long) value << 32;
                break;
            case 0x80:
                packed |= (long) value << 28;
                break;
            case 0x100:
                packed |= (long) value << 24;
                break;
        }
        return packed;
    }

    public static final int getVariant(long state, boolean asBits)
    {
        int value = getNibble(state, 0) & 3;
        if (!asBits) {
            return value;
        }
        return value == 2 ? 0x20 : 8;
    }

    public static final boolean hasFlag(int bits, int flag)
    {
        return Utils.hasFlag(bits, flag);
    }

    public static final boolean isNibbleSet(long packed, int bit, int bits)
    {
        return hasFlag(getNibble(packed, bit), bits);
    }

    public static final boolean hasExtendedNibbles(long packed)
    {
        return hasFlag(getNibble(packed, 0x40), 8) ||
               hasFlag(getNibble(packed, 0x80), 8) ||
               hasFlag(getNibble(packed, 0x100), 8);
    }

    public static final long encodeFlags(int flags)
    {
        long packed = orNibble(0, 0, flags);
        int baseMask = 0xf;
        if (!Utils.hasFlag(Settings.featureMask, 2))
        {
            if (Utils.hasFlag(Settings.featureMask, 1)) {
                baseMask = 0xc;
            }
            packed = orNibble(packed, 1, baseMask);
            packed = orNibble(packed, 2, baseMask);
            packed = orNibble(packed, 4, baseMask);
        }
        if (!Utils.hasFlag(Settings.featureMask, 4))
        {
            int extMask = 0xf;
            packed = orNibble(packed, 0x40, extMask);
            packed = orNibble(packed, 0x80, extMask);
            packed = orNibble(packed, 0x100, extMask);
        }
        return packed;
    }

    public static final long encodeDefault()
    {
        long packed = 0L;
        int baseMask = Settings.syncType == 3 ? 0xa : 0x9;
        packed = orNibble(packed, 0, 1);
        packed = orNibble(packed, 1, baseMask);
        packed = orNibble(packed, 2, baseMask);
        packed = orNibble(packed, 4, baseMask);
        packed = orNibble(packed, 0x40, baseMask);
        packed = orNibble(packed, 0x80, baseMask);
        packed = orNibble(packed, 0x100, baseMask);
        return packed;
    }

    public static final long defaultPacked()
    {
        long packed = encodeFlags(0xa);
        if (!Utils.getConfigFlag("USE_CALENDAR", true))
        {
            packed = setNibble(packed, 2, 0);
            packed = setNibble(packed, 4, 0);
        }
        return packed;
    }

    public static final long encodeSelection(int flags, int selection)
    {
        long packed = orNibble(0, 0, flags);
        int baseMask = 0xf;
        if (!Utils.hasFlag(Settings.featureMask, 2))
        {
            if (Utils.hasFlag(Settings.featureMask, 1)) {
                baseMask = 0xc;
            }
            if (Utils.hasFlag(selection, 1)) {
                packed = orNibble(packed, 1, baseMask);
            }
            if (Utils.hasFlag(selection, 2)) {
                packed = orNibble(packed, 2, baseMask);
            }
            if (Utils.hasFlag(selection, 4)) {
                packed = orNibble(packed, 4, baseMask);
            }
        }
        if (!Utils.hasFlag(Settings.featureMask, 4))
        {
            int extMask = 0xf;
            if (Utils.hasFlag(selection, 0x40)) {
                packed = orNibble(packed, 0x40, extMask);
            }
            if (Utils.hasFlag(selection, 0x80)) {
                packed = orNibble(packed, 0x80, extMask);
            }
            if (Utils.hasFlag(selection, 0x100)) {
                packed = orNibble(packed, 0x100, extMask);
            }
        }
        return packed;
    }

    public static final boolean hasExtendedBits(int value)
    {
        return Utils.hasFlag(value, 0x40) ||
               Utils.hasFlag(value, 0x80) ||
               Utils.hasFlag(value, 0x100);
    }
}
