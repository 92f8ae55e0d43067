/*
 * LUK state upload body that reports, for one hceLibId and userId, a list of LUK_ID entries, each
 * with its status and reason as text.
 */
package com.hb.hce.bean;

import java.util.List;

/**
 * LUK消耗通知
 */
public class LUKConsumedRequest {
    public LUKStateUpload lukStateUpload;

    public static final class LUKStateUpload {
        public List<LUKState> lukStates;
        public String hceLibId;
        public String userId;

        public static final class LUKState {
            public String LUK_ID;
            public String reason;
            public String status;
        }
    }
}
