package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class CheckAccountOneBackInfo implements Serializable {
}
