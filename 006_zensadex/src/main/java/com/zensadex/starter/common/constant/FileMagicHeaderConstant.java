/*
 * Maps file formats to the hex text of their leading header bytes, for checking a file's opening
 * bytes against a format.
 */
package com.zensadex.starter.common.constant;

/**
 * 魔数信息
 *
 */
public final class FileMagicHeaderConstant {

    /**
     * XLSX, DOCX, PPTX and ZIP share this value, so a header match alone cannot tell these four
     * formats apart.
     */
    public static final String MAGIC_NUMBER_XLSX = "504B0304";

    public static final String MAGIC_NUMBER_XLS = "D0CF11E0";

    public static final String MAGIC_NUMBER_DOCX = "504B0304";

    public static final String MAGIC_NUMBER_PPTX = "504B0304";

    public static final String MAGIC_NUMBER_ZIP = "504B0304";

    public static final String MAGIC_NUMBER_JPEG = "FFD8FF";

    public static final String MAGIC_NUMBER_PGN = "89504E47";

    public static final String MAGIC_NUMBER_PDF = "25504446";


    /**
     * Throwing here blocks creation even through reflection.
     */
    private FileMagicHeaderConstant() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
