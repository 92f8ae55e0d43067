package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * A top-up's payment result (RechargeActivity keeps a field of this type and reads nothing from it).
 */
public class PayResult implements Serializable {
}
