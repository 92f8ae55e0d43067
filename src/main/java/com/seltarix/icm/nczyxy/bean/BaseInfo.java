package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

/** The base of the JSON beans; sent alone it is the empty body {}. */
public class BaseInfo implements Serializable {
}
