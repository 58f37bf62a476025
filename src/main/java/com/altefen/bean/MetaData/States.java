/*
 * A State with nothing added, carrying the same StateID and StateName.
 */
package com.altefen.bean.MetaData;

import com.altefen.bean.State;

public class States extends State {
}
