package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.NoteListItem;

import java.io.Serializable;
import java.util.List;

import com.seltarix.icm.nczyxy.bean.NoteListItem;

public class NoteListQryResp implements Serializable {
    private String RETCODE;

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }
    private List<NoteListItem> RESLIST;

    public List<NoteListItem> getRESLIST() {
        return RESLIST;
    }

    public void setRESLIST(List<NoteListItem> RESLIST) {
        this.RESLIST = RESLIST;
    }
}
