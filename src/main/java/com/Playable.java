package com;

/**
 * What the story trigger asks of its map: whether the bound stage's start conditions hold, and the
 * switch into the stage's scene.
 */
public interface Playable {
	boolean isOnStageMap();
	boolean isInStageBounds();
	boolean isExitCodeMet();
	boolean isHpRequirementMet();
	void enterMode(int mode, int subSceneState);
	void loadStageScene();
}
