package com.belritix.dao;

import java.io.Serializable;

/**
 * One join of a query, as QueryBuilder.join(String, String, JoinType) gives it: the joined path,
 * its alias and the join kind.
 */
public class Join implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String path;
    private final String alias;
    private final JoinType joinType;

    public Join(String aPath, String aAlias, JoinType aJoinType) {
        path = aPath;
        alias = aAlias;
        joinType = aJoinType;
    }

    public String getPath() {
        return path;
    }

    public String getAlias() {
        return alias;
    }

    public JoinType getJoinType() {
        return joinType;
    }
}
