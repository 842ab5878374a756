/*
 * Lists the file extensions accepted for upload, and tags each one with a broad category: image,
 * video, doc or audio. Lombok's @Getter gives every constant getType() and getSuffix(), so callers
 * can match an extension or group constants by category.
 */
package com.zensadex.starter.validation.eums;

import lombok.Getter;

/**
 * 允许上传的文件枚举
 */
@Getter
public enum AvalableFileSuffixType {
    /**
     * Suffixes are stored in lower case without a leading dot, so an extension must be normalised
     * the same way before it is compared.
     */
    IMAGE_JPEG("image", "jpeg"),
    IMAGE_JPG("image", "jpg"),
    IMAGE_TIFF("image", "tiff"),
    IMAGE_PNG("image", "png"),
    IMAGE_GIF("image", "gif"),
    IMAGE_PSD("image", "psd"),
    IMAGE_RAW("image", "raw"),
    IMAGE_EPS("image", "eps"),
    IMAGE_SVG("image", "svg"),
    IMAGE_BMP("image", "bmp"),

    VIDEO_AVI("video", "avi"),
    VIDEO_WMV("video", "wmv"),
    VIDEO_M4V("video", "m4v"),
    VIDEO_MKV("video", "mkv"),
    VIDEO_MOV("video", "mov"),
    VIDEO_RMVB("video", "rmvb"),
    VIDEO_RM("video", "rm"),
    VIDEO_FLV("video", "flv"),
    VIDEO_MP4("video", "mp4"),
    VIDEO_3GP("video", "3gp"),

    DOC_PDF("doc", "pdf"),
    DOC_TXT("doc", "txt"),
    DOC_DOC("doc", "doc"),
    DOC_DOCX("doc", "docx"),
    DOC_XLS("doc", "xls"),
    DOC_XLSX("doc", "xlsx"),
    DOC_PPT("doc", "ppt"),
    DOC_PPTX("doc", "pptx"),
    DOC_PPS("doc", "pps"),

    AUDIO_CD("audio", "cd"),
    AUDIO_WAVE("audio", "wave"),
    AUDIO_AIFF("audio", "aiff"),
    AUDIO_MPEG("audio", "mpeg"),
    AUDIO_MP3("audio", "mp3"),
    AUDIO_MPEG4("audio", "mpeg-4"),
    AUDIO_MIDI("audio", "midi"),
    AUDIO_WMA("audio", "wma"),
    AUDIO_REAL_AUDIO("audio", "realaudio"),
    AUDIO_VQF("audio", "vqf"),
    AUDIO_OGG_VORBIS("audio", "oggvorbis"),
    AUDIO_AMR("audio", "amr"),
    AUDIO_APE("audio", "ape"),
    AUDIO_FLAC("audio", "flac"),
    AUDIO_ACC("audio", "acc");

    /**
     * Enum constructors are implicitly private, and both values are fixed for each constant.
     */
    private AvalableFileSuffixType(String type, String suffix) {
        this.type = type;
        this.suffix = suffix;
    }

    /**
     * 文件类型
     */
    final String type;
    /**
     * 文件后缀
     */
    final String suffix;
}
