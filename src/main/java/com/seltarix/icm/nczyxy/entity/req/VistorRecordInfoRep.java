package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class VistorRecordInfoRep implements Serializable {
}
