/*
 * Holds one dictation sentence as word segments, each segment listing candidate words with a
 * confidence score. pgs tells whether the sentence replaces or appends to the one before it, and
 * ls marks the final sentence.
 */
package com.cydalin.asr.result;

import java.util.ArrayList;

/**
 * 语音(iat:听写结果)返回数据格式
 */
public class SentenceResult {

    /**
     * rpl 替换前句，即要求该句替换之前的那一句；apd 追加前句，即将该句追加在之前一句之后
     */
    public static final String PGS_RPL = "rpl";

    public static final String PGS_APD = "apd";

    public ArrayList<WordSegment> ws;

    /**
     * 句子开始时间
     */
    public int bg;

    /**
     * 句子结束时间
     */
    public int ed;

    /**
     * 句子的索引值
     */
    public int sn;

    /**
     * 是不是最后一句
     */
    public boolean ls;

    /**
     * rpl|apd
     */
    public String pgs;

    /**
     * WordSegment and WordCandidate are non-static inner classes, so each instance needs an
     * enclosing SentenceResult.
     */
    public class WordSegment {

        /**
         * 分词名称
         */
        public ArrayList<WordCandidate> cw;

        /**
         * 分词开始时间
         */
        public int bg;

    }

    public class WordCandidate {

        public String w;

        /**
         * 置信度
         */
        public float sc;

    }

}
