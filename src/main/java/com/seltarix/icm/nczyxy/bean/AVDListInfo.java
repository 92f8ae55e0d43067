package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class AVDListInfo implements Serializable {
}
