package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class OutletType implements Serializable {
}
