package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.processmodeling.Delay;

/**
 * Delay block whose delay time, entry and exit are all handled by its owning TrainDecouple.
 */
final class DecoupleDelay extends Delay {
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 723542335218038939l;

    private TrainDecouple decouple;

    DecoupleDelay(TrainDecouple decouple, Engine owner, Agent presentation, AgentList parent) {
        // Set before super(...) so callbacks made during construction find the decouple.
        this.decouple = decouple;

        // The parent argument is not used; null is passed instead.
        super(owner, presentation, null);
    }

    public final double delayTime(Agent agent) {
        // The delay length comes entirely from the owning TrainDecouple.
        return TrainDecouple.access$100(decouple, this, agent);
    }

    public final void onEnter(Agent agent, double estimatedTime) {
        // The estimatedTime value is passed on unchanged.
        TrainDecouple.access$200(decouple, this, agent, estimatedTime);
    }

    public final void onExit(Agent agent) {
        TrainDecouple.access$300(decouple, this, agent);
    }
}
