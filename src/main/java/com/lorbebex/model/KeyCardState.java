/*
 * Serializable bean of seven String fields, each passed through its getter and setter unchanged,
 * with no validation or derived values.
 */
package com.lorbebex.model;

import java.io.Serializable;

public class KeyCardState implements  Serializable {
    /**
     * serialVersionUID is fixed at 1, so serialized instances stay readable across rebuilds as
     * long as field changes remain compatible.
     */
    private static final long serialVersionUID = 1L;
    
    private String gln03c;
    private String gln04c;
    /**
     * gln05i holds a String like the other fields, so code that treats it as a number must parse
     * it, and Integer.parseInt throws NumberFormatException for null or non-numeric text.
     */
    private String gln05i;
    private String gln07c;
    private String gln08c;
    private String gln09c;
    private String gln14c;


    public String getGln03c() {
        return gln03c;
    }

    public void setGln03c(String gln03c) {
        this.gln03c = gln03c;
    }

    public String getGln04c() {
        return gln04c;
    }

    public void setGln04c(String gln04c) {
        this.gln04c = gln04c;
    }

    public String getGln05i() {
        return gln05i;
    }

    public void setGln05i(String gln05i) {
        this.gln05i = gln05i;
    }
    

	public String getGln07c() {
		return gln07c;
	}

	public void setGln07c(String gln07c) {
		this.gln07c = gln07c;
	}

	public String getGln08c() {
		return gln08c;
	}

	public void setGln08c(String gln08c) {
		this.gln08c = gln08c;
	}

	public String getGln09c() {
		return gln09c;
	}

	public void setGln09c(String gln09c) {
		this.gln09c = gln09c;
	}

	public String getGln14c() {
		return gln14c;
	}

	public void setGln14c(String gln14c) {
		this.gln14c = gln14c;
	}


}
