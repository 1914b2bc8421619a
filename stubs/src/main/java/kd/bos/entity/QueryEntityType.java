package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Host platform stand-in: the type of a query, over a main entity joined with others.
 */
public class QueryEntityType extends MainEntityType {

    private MainEntityType mainEntityType;
    private final List<MainEntityType> joinEntityTypes = new ArrayList<>();

    public QueryEntityType(String name) {
        super(name);
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    public List<MainEntityType> getAllJoinEntityType() {
        return joinEntityTypes;
    }
}
