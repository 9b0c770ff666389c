package com.apptimize;

/**
 * A recorded experiment and the number of times it ran.
 */
public class ApptimizeTestInfo {
    private final String name;
    private final int participations;

    public ApptimizeTestInfo(String name, int participations) {
        this.name = name;
        this.participations = participations;
    }

    public String getName() {
        return name;
    }

    public int getParticipations() {
        return participations;
    }
}
