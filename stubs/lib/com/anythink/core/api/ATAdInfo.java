// Stand-in for the TopOn ad SDK (com.anythink): what an ad callback says about the shown ad.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final String scenarioId;

    public ATAdInfo(String placementId, String scenarioId) {
        this.placementId = placementId;
        this.scenarioId = scenarioId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", scenarioId=" + scenarioId + "}";
    }
}
