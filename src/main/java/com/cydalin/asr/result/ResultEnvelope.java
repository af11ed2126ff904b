/*
 * Nested holder for result data: each ResultItem names its stage in params.sub, matching one of
 * the four constants, and lists its ContentItem entries.
 */
package com.cydalin.asr.result;

import java.util.List;

public class ResultEnvelope {

    public static final String IAT = "iat";

    public static final String NLP = "nlp";

    public static final String TPP = "tpp";

    public static final String TTS = "tts";

    public List<ResultItem> data;

    /**
     * The nested classes here are static, so any of them can be created without an outer instance.
     */
    public static class ResultItem {

        public ItemParams params;

        public List<ContentItem> content;

        public static class ItemParams {
            /**
             * iat:听写，nlp:语义理解，tts:人声合成，tpp:人工问答
             */
            public String sub;
        }

        public static class ContentItem {
            public String cnt_id;
            public String dte;
            public String dtf;
            public int dts;
        }
    }
}
