/*
 * Checks the exact bytes each RTCpclCmd builder returns by decoding them as GBK and comparing them
 * with the expected command text. Robolectric lets Android Bitmap and Color run on the JVM.
 * Helpers turn bytes into text and boolean grids into black-and-white bitmaps for the image tests.
 */
package com.RT.RTPrinterLib;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RTCpclCmdTest {

    /**
     * JUnit creates a fresh test object for each method, so header state set in one test never
     * reaches another.
     */
    private final RTCpclCmd cmd = new RTCpclCmd();

    private static String text(byte[] bytes) throws Exception {
        return new String(bytes, "GBK");
    }

    //黑白点阵图: black 为 true 的点为黑色
    private static Bitmap bitmap(int width, boolean[][] black) {
        // Height is the row count; each row must have at least width entries, indexed black[y][x].
        Bitmap bitmap = Bitmap.createBitmap(width, black.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < black.length; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, black[y][x] ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void selfTestCmd() {
        assertArrayEquals(new byte[]{0x12, 0x54}, cmd.getSelfTestCmd());
    }

    @Test
    public void headerAndEnd() throws Exception {
        assertEquals("!0 200 200 400 1\r\nPW 576\r\n", text(cmd.getHeaderCmd(576, 400, 0)));
        assertEquals("PRINT\r\n", text(cmd.getEndCmd()));
        // Header mode 2 switches the end command to POPRINT, and a new instance with no header
        // call also ends with POPRINT.
        cmd.getHeaderCmd(576, 400, 2);
        assertEquals("POPRINT\r\n", text(cmd.getEndCmd()));
        assertEquals("POPRINT\r\n", text(new RTCpclCmd().getEndCmd()));
    }

    @Test
    public void lineEndBytes() {
        assertArrayEquals(new byte[]{0x0A}, cmd.getLFCmd());
        assertArrayEquals(new byte[]{0x0D}, cmd.getCRCmd());
        assertArrayEquals(new byte[]{0x0A, 0x0D}, cmd.getLFCRCmd());
    }

    @Test
    public void lineAndBox() throws Exception {
        assertEquals("L 1 2 3 4 5\r\n", text(cmd.getDrawLine(1, 2, 3, 4, 5, 0)));
        assertEquals("BOX 1 2 3 4 5\r\n", text(cmd.getDrawRect(1, 2, 3, 4, 5)));
    }

    @Test
    public void plainTextIsGbk() throws Exception {
        assertArrayEquals("T 24 0 10 20 张三\r\n".getBytes("GBK"),
                cmd.getDrawText(10, 20, 0, 0, "张三", RTCpclCmd.FONT_SIZE_24, RTCpclCmd.STYLE_TEXT_NO, 0, 0));
    }

    @Test
    public void styledTextSetsAndResets() throws Exception {
        // Size 48 becomes font 24 with SETMAG 2 2, and rotation 90 turns T into VT. Styles are
        // reset after the text, and the mixed line endings are compared byte for byte.
        assertEquals("SETBOLD 1\nUNDERLINE ON\nSETMAG 2 2\r\nSETSP 5\n"
                        + "VT 24 0 10 20 A\r\n"
                        + "SETBOLD 0\r\nUNDERLINE OFF\r\nSETMAG 1 1 \r\nSETSP 0\r\n",
                text(cmd.getDrawText(10, 20, 0, 0, "A", RTCpclCmd.FONT_SIZE_48,
                        RTCpclCmd.STYLE_TEXT_BOLD | RTCpclCmd.STYLE_TEXT_UNDERLINE, 5, 90)));
    }

    @Test
    public void unlistedSizeAndRotationPassThrough() throws Exception {
        // Size 40 passes through without magnification, and rotation 45 keeps the plain T verb.
        assertEquals("T 40 0 10 20 A\r\n",
                text(cmd.getDrawText(10, 20, 0, 0, "A", RTCpclCmd.FONT_SIZE_40, RTCpclCmd.STYLE_TEXT_NO, 0, 45)));
    }

    @Test
    public void barcode() throws Exception {
        assertEquals("BT OFF\r\nBARCODE EAN13 2 1 60 10 20 123\r\n",
                text(cmd.getDrawBarCode(10, 20, 1, 60, "123", RTCpclCmd.STYLE_BARCODE_EAN13, 0)));
        // Unknown type 99 falls back to 128, and rotation 90 selects VBARCODE; in the case below,
        // 180 keeps BARCODE.
        assertEquals("BT OFF\r\nVBARCODE 128 2 1 60 10 20 123\r\n",
                text(cmd.getDrawBarCode(10, 20, 1, 60, "123", 99, 90)));
        assertEquals("BT OFF\r\nBARCODE 39 2 1 60 10 20 123\r\n",
                text(cmd.getDrawBarCode(10, 20, 1, 60, "123", RTCpclCmd.STYLE_BARCODE_CODE39, 180)));
    }

    @Test
    public void qrCode() throws Exception {
        // Level H shows as the HA, prefix on the data line, and size 3 as U 3.
        assertEquals("B QR 10 20 M 1 U 3\nHA,abc\nENDQR\r\n",
                text(cmd.getDrawQRCode(10, 20, "abc", 3, RTCpclCmd.QRCODE_CORRECTION_LEVEL_H, 0)));
        // The raw builder takes the verb, the coordinates, the model and the unit as strings.
        assertEquals("VB QR 10 20 M 2 U 4\nMA,abc\nENDQR\r\n",
                text(cmd.CPCL_QRCODE("VB", "10", "20", "2", "4", "abc")));
    }

    @Test
    public void clearCache() throws Exception {
        // ABORT has no trailing line ending.
        assertEquals("ABORT", text(cmd.CPCL_clearCache()));
    }

    @Test
    public void imagePacksDotsMostSignificantBitFirst() throws Exception {
        //10 点宽: 每行 2 字节, 第二字节的补位为白
        Bitmap image = bitmap(10, new boolean[][]{
                {true, false, false, false, false, false, false, false, true, false},
                {false, false, false, false, false, false, false, true, false, true}});
        // Row one has dots 0 and 8 black, giving 0x80 0x80. Row two has dots 7 and 9, giving 0x01
        // 0x40. The result is 80800140 after a width of 2 bytes, a height of 2 and the position 3
        // 4.
        assertEquals("EG 2 2 3 4 80800140\r\n", text(cmd.getDrawImage(3, 4, image, 16, 0)));
    }

    @Test
    public void imageWiderThanPrintWidthIsScaledDown() throws Exception {
        boolean[] row = new boolean[16];
        java.util.Arrays.fill(row, true);
        Bitmap image = bitmap(16, new boolean[][]{row, row, row, row});
        // The 16x4 black image exceeds print width 8, so it is scaled to 8 dots by 2 rows, each
        // one byte ff.
        assertEquals("EG 1 2 0 0 ffff\r\n", text(cmd.getDrawImage(0, 0, image, 8, 0)));
    }

    @Test
    public void gray2BinaryThreshold() {
        Bitmap gray = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        gray.setPixel(0, 0, Color.argb(0xff, 180, 180, 180));
        gray.setPixel(1, 0, Color.argb(0x80, 200, 200, 200));
        // Opaque gray 180 turns black and half-transparent gray 200 turns white, and each pixel
        // keeps its alpha.
        Bitmap binary = RTCpclCmd.gray2Binary(gray);
        assertEquals(0xff000000, binary.getPixel(0, 0));
        assertEquals(0x80ffffff, binary.getPixel(1, 0));
    }
}
