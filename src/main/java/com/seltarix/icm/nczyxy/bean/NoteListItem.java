package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class NoteListItem implements Serializable {
}
