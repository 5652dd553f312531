/*
 * Wraps one person's PersonMap as one entry of the person list; the map is set once in the
 * constructor and never replaced.
 */
package oms.mmc.pay;

import oms.mmc.user.PersonMap;

/**
 * 人档列表的一项：一个人。
 */
public class PersonOrderHolder {

    private final PersonMap personMap;

    public PersonOrderHolder(PersonMap personMap) {
        this.personMap = personMap;
    }

    public PersonMap getPersonMap() {
        return personMap;
    }
}
