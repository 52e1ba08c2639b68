package se.meltenix.insynsappen.database;

import java.util.List;

import se.meltenix.insynsappen.FiEntry;

/**
 * The reply of GET /entries: {"list": [reports]}.
 */
public class Container {
    private List<FiEntry> list;

    public List<FiEntry> getList() {
        return list;
    }

    public void setList(List<FiEntry> list) {
        this.list = list;
    }
}
