/*
 * Static helpers that convert between ints, shorts, bytes, hex strings and dates, and that frame
 * packets with a trailing checksum and 0x7d escaping. Byte order differs from method to method:
 * some read or write the high byte first and others the low byte first. Each caller must therefore
 * pick the method that matches its wire format. The only shared state is the fixed hex digit
 * table.
 */
package com.talleto.p2p.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * Reads the first four bytes as a big-endian int, for example {0x00,0x00,0x01,0x02} gives 258.
     * Masking after each shift stops negative bytes from sign-extending into the other bytes.
     */
    public static int byteToint(byte[] dt) {
        return ((dt[3] & 0xff) | ((dt[2] << 8) & 0xff00) // | 表示安位或
                | ((dt[1] << 16) & 0xff0000) | ((dt[0] << 24) & 0xff000000));
    }

    /**
     * Treats the string as seconds since the epoch and appends three zeros to get milliseconds, so
     * "1" becomes 1000 ms. Null, empty or the text "null" give an empty string, and non-numeric
     * text throws NumberFormatException. Without a zone, the formatter uses the default time zone.
     */
    public static String timeStamp2Date(String timestampString,String formats,TimeZone zone) {
        if (timestampString==null||timestampString.isEmpty()||timestampString.equals("null")){
            return "";
        }

        if (formats==null||formats.isEmpty()) {
            formats="yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat format=new SimpleDateFormat(formats);
        if (zone!=null) {
            format.setTimeZone(zone);
        }
        Long timestamp = Long.valueOf(timestampString+"000");
        String date = format.format(new Date(timestamp));
        return date;
    }
    /**
     * Strips -, : and spaces, then reads fixed digit positions, so the text needs at least 14
     * digits in year, month, day, hour, minute, second order. A year of 0x07D0 is written as D0 07
     * when abyte is 1 and as 07 D0 otherwise. Byte 4 is always 0.
     */
    public static byte[] getTieBytes(String text,int abyte) {
        text = text.replace("-", "").replace(":", "").replace(" ", "");
        int year=Integer.parseInt(text.substring(0, 4));
        int month=Integer.parseInt(text.substring(4,6));
        int day=Integer.parseInt(text.substring(6,8));
        int hour=Integer.parseInt(text.substring(8,10));
        int minute=Integer.parseInt(text.substring(10,12));
        int second=Integer.parseInt(text.substring(12,14));
        byte[] buffer = new byte[8];
        //年
        if (abyte==1) {
            buffer[0] = (byte) ((year >> 0) & 0xFF);
            buffer[1] = (byte) ((year >> 8) & 0xFF);
        }else {
            buffer[0] = (byte) ((year >> 8) & 0xFF);
            buffer[1] = (byte) ((year >> 0) & 0xFF);
        }
        //月
        buffer[2] = (byte) month;
        //日
        buffer[3] = (byte) day;
        //周
        buffer[4] = 0;
        //时
        buffer[5] = (byte) hour;
        //分
        buffer[6] = (byte) minute;
        //秒
        buffer[7] = (byte) second;
        return buffer;
    }
    public static byte[] shortTobyte(short s) {
        // Little-endian: the low byte goes to dt[0], so 0x1234 gives {0x34, 0x12}.
        byte dt[] = new byte[2];
        for (int i = 0; i < dt.length; i++) {// 将s short类型转成byte数组
            dt[1] = (byte) ((s >> 8 * 1) & 0xFF);
            dt[0] = (byte) ((s >> 8 * 0) & 0xFF);

        }
        return dt;
    }
    /**
     * Returns the byte as an unsigned value from 0 to 255, so (byte) 0xFF gives 255.
     */
    public static int byteToint(byte dt) {
        return (dt&0xff);
    }
    /**
     * Copies from start until a zero byte, maxLen bytes or the array end, whichever comes first,
     * and decodes them with the platform default charset.
     */
    public static String toStr(byte[] b, int start, int maxLen) {
        int i = 0;
        while (i + start < b.length && i < maxLen && b[i+start] != 0)
            i++;
        byte[] tmp = new byte[i];
        System.arraycopy(b, start, tmp, 0, i);
        return new String(tmp);
    }

    /**
     * Builds a little-endian int from up to four bytes; shorter arrays supply fewer bytes, so
     * {0x01, 0x02} gives 0x0201 = 513.
     */
    public static int vtolh(byte[] b) {
        int ret = 0;
        for (int i = 0; i < b.length && i < 4; i++)
            ret += ((b[i] & 0xff) << (i * 8));
        return ret;
    }

    /**
     * Writes two uppercase hex digits per byte with no separator; single-digit values get a
     * leading 0, so 0x0A gives "0A".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuffer stringBuffer = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            String hv = Integer.toHexString(src[i] & 255);
            if (hv.length() < 2) {
                stringBuffer.append(0);
            }
            stringBuffer.append(hv.toUpperCase());
        }
        return stringBuffer.toString();
    }

    //低字节在前
    public static byte[] intTobyte(int s) {
        // The low byte goes to dt[0], so 0x01020304 gives {04, 03, 02, 01}.
        byte dt[] = new byte[4];
        for (int i = 0; i < dt.length; i++) {// 将s int类型转成byte数组
            dt[0] = (byte) (s & 0xFF);
            dt[1] = (byte) ((s >> 8 * 1) & 0xFF);
            dt[2] = (byte) ((s >> 8 * 2) & 0xFF);
            dt[3] = (byte) ((s >>> 8 * 3));
        }
        return dt;
    }

    //高字节在前
    public static byte[] RevintTobyte(int s) {
        // The high byte goes to dt[0], so 0x01020304 gives {01, 02, 03, 04}.
        byte dt[] = new byte[4];
        for (int i = 0; i < dt.length; i++) {
            dt[3] = (byte) (s & 0xFF);
            dt[2] = (byte) ((s >> 8 * 1) & 0xFF);
            dt[1] = (byte) ((s >> 8 * 2) & 0xFF);
            dt[0] = (byte) ((s >>> 8 * 3));
        }
        return dt;
    }
    /**
     * A null separator, a null buffer or an empty buffer gives an empty string. Otherwise the
     * result is lowercase hex pairs joined by separatedBy, so {0x0A, 0xFF} with " " gives "0a ff".
     */
    public static String byteToHexString(byte[] buf, String separatedBy) {
        if (null == separatedBy)
            return "";

        if (null == buf)
            return "";

        if (buf.length == 0)
            return "";

        StringBuffer hex = new StringBuffer();
        char[] ochar = new char[2];

        for (int i = 0; i < buf.length; i++) {
            int n;
            n = buf[i];
            // Adding 256 maps a negative byte into 0 to 255, so n / 16 and n % 16 can index the
            // digit table.
            if (n < 0)
                n += 256;

            ochar[0] = HEX_CHARS[n / 16];
            ochar[1] = HEX_CHARS[n % 16];
            hex.append(String.valueOf(ochar));
            hex.append(separatedBy);
        }
        // Removes the separator appended after the last byte; this relies on the empty-buffer
        // check above.
        hex.delete(hex.length() - separatedBy.length(), hex.length()); // 最后没有分隔符
        return hex.toString();
    }

    /**
     * Decodes UTF-8 up to the first zero byte. An array with no zero byte returns an empty string
     * rather than its whole content, and any exception also yields an empty string.
     */
    public static String toString(byte[] bufByte) {
        try {
            int i = 0;
            for (i = 0; i < bufByte.length; i++) {
                if (bufByte[i] == 0) {
                    break;
                }
            }
            // 没有结束符0时返回空串
            if (i >= bufByte.length) {
                i = 0;
            }
            String cmdContext = new String(bufByte, 0, i, "UTF-8");
            return cmdContext;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes each byte as its high and low nibble followed by dots, so {0x12, 0x34} gives
     * "1.2.3.4." with a trailing dot. A leading "0." is dropped, so {0x01} gives "1.". The array
     * must be non-empty for the leading-digit check.
     */
    public static String version(byte[] bv) {
        StringBuffer hex = new StringBuffer(bv.length * 2);
        for (int i = 0; i < bv.length; i++) {
            hex.append((byte) ((bv[i] & 0xf0) >>> 4));
            hex.append(".");
            hex.append((byte) (bv[i] & 0x0f));
            hex.append(".");
        }
        Log.e("temp", hex.toString());
        if (hex.toString().substring(0, 1).equalsIgnoreCase("0")) {
            return hex.toString().substring(2);
        } else {
            return hex.toString();
        }
    }

    /**
     * Reads four bytes little-endian from offset, so {0x04,0x03,0x02,0x01} at offset 0 gives
     * 0x01020304.
     */
    public static int byteToInt_HL(byte buffer[], int offset) {
        return (((buffer[(offset + 3)] & 0xFF) << 24) & 0xFF000000)
                | (((buffer[(offset + 2)] & 0xFF) << 16) & 0xFF0000)
                | (((buffer[(offset + 1)] & 0xFF) << 8) & 0xFF00)
                | (buffer[(offset + 0)] & 0xFF & 0xFF);
    }

    /**
     * Left-pads with zeros up to strLength, so "7" with 3 gives "007"; strings already that long
     * are returned unchanged.
     */
    public static String addZeroForNum(String str, int strLength) {
        int strLen = str.length();
        while (strLen < strLength) {
            StringBuffer sb = new StringBuffer();
            sb.append("0").append(str);
            str = sb.toString();
            strLen = str.length();
        }
        return str;
    }

    /**
     * Reads the first four bytes big-endian and gives the same result as byteToint(byte[]).
     */
    public static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16
                | (b[0] & 0xFF) << 24;
    }

    /**
     * 4字节转整型（低字节在前）
     */
    public static int byte2int(byte[] b) {
        // Byte 1 is masked after its shift, and byte 2 is moved to bits 16-23 by a left shift of
        // 24 and an unsigned right shift of 8, so only byte 3 can set the sign. For example,
        // {0x04,0x03,0x02,0x01} gives 0x01020304.
        return b[0] & 0xff | b[1] << 8 & 0xff00
                | b[2] << 24 >>> 8 | b[3] << 24;
    }

    public static byte[] changeBytes(byte[] curbyte) {
        // Returns a new array in reverse order and leaves the input unchanged.
        byte[] b = new byte[curbyte.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = curbyte[b.length - i - 1];
        }
        return b;
    }

    /**
     * byte字符转义
     */
    public static byte[] convertData(byte[] data) {
        // Overwrites the last byte of data, in the caller's array, with the two's complement of
        // the sum of the other bytes, so all bytes sum to 0 modulo 256. For example, {0x01, 0x02,
        // x} sets x to 0xFD.
        int checkNum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            checkNum += data[i];
        }
        checkNum = ~checkNum + 1;
        data[data.length - 1] = (byte) checkNum;
        Log.e("packet", byteToHexString(data, " "));

        // The output starts with 0x7e and ends with 0x7f. Any 0x7e, 0x7f or 0x7d in the data, the
        // checksum included, becomes 0x7d followed by the byte XOR 0x20, so 0x7e becomes 0x7d
        // 0x5e. The escaped packet plus the two framing bytes must fit in the 1024-byte work
        // buffer.
        int j = 1;
        byte test[] = new byte[1024];
        test[0] = 0x7e;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x7e || data[i] == 0x7f || data[i] == 0x7d) {
                test[j] = 0x7d;
                j++;
                test[j] = (byte) ((data[i]) ^ 0x20);
            } else {
                test[j] = data[i];
            }
            j++;
        }
        test[j] = 0x7f;
        byte[] details = new byte[60];
        // Cuts the result at the first 0x7f, which is the closing byte because every 0x7f in the
        // data was escaped above.
        for (int i = 0; i < test.length; i++) {
            if (test[i] == 0x7f) {
                details = new byte[i + 1];
                break;
            }
        }
        System.arraycopy(test, 0, details, 0, details.length);
        return details;
    }

    /**
     * 解转义
     */
    public static byte[] decoding(byte[] data) {
        // Undoes convertData's escaping. A 0x7e restarts the output at index 0 and is kept, and
        // 0x7f is kept. The byte after 0x7d replaces that stored 0x7d with the byte XOR 0x20. The
        // checksum byte stays in the result and is not verified.
        byte re[] = new byte[data.length];
        int j = 0;
        int i = 0;
        byte emp = 0;
        while (i < data.length) {
            byte data2 = (byte) (data[i++]);
            if (data2 == 0x7e) {
                j = 0;
            }
            if (emp == 0x7d) {
                re[j - 1] = (byte) (((data2)) ^ 0x20);
            } else if (data2 == 0x7f) {
                re[j] = 0x7f;
                j++;
                continue;
            } else {
                re[j] = (data2);
                j++;
            }
            emp = data2;
        }
        byte result[] = new byte[j];
        System.arraycopy(re, 0, result, 0, result.length);
        return result;
    }

    //高字节在前
    public static byte[] RevshortTobyte(short s) {
        // The high byte goes to dt[0], so 0x1234 gives {0x12, 0x34}.
        byte dt[] = new byte[2];
        for (int i = 0; i < dt.length; i++) {// 将s short类型转成byte数组
            dt[0] = (byte) ((s >> 8 * 1) & 0xFF);
            dt[1] = (byte) ((s >> 8 * 0) & 0xFF);

        }
        return dt;
    }
    /**
     * Parses hex pairs. Null or empty text gives null, and an odd length gets a trailing 0, so
     * "ABC" becomes 0xAB, 0xC0. A non-hex pair prints the stack trace and leaves that byte and all
     * later ones as 0.
     */
    public static byte[] StringToByte(String hex) {
        byte[] result;
        if (hex==null||hex.length()==0) {
            return null;
        }

        if (hex.length() % 2 == 1) {
            result = new byte[(hex.length() / 2) + 1];
            hex+="0";
        }else {
            result = new byte[hex.length() / 2];
        }

        char[] hexChars = hex.toCharArray();

        char[] tempDt = new char[2];
        int size = hexChars.length;
        try {
            for (int i = 0; i < size; i += 2) {
                tempDt[0] = hexChars[i];
                tempDt[1] = hexChars[i + 1];
                result[i / 2] = (byte) Integer.parseInt(String.valueOf(tempDt), 16);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Builds an int from two bytes big-endian, with b0 high and b1 low, so (0x01, 0x02) gives 258.
     * Masking b0 after the shift keeps a negative b0 from setting the upper bits.
     */
    public static int byte2int(byte b0, byte b1){
        return (0xff&b1) |(b0<<8 &0xff00);
    }


}
