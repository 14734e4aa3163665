/*
 * A Delay block that lets a TrainDecouple control an agent's stay. Every agent gets the delay from
 * TrainDecouple.zeroTime(). On entry, the agent is handed to decouple.scheduleProcess, and on exit
 * to decouple.handleExit. As a result, the decouple sees each agent twice: once when it arrives
 * and once when it leaves.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.processmodeling.Delay;

final class DecoupleDelay extends Delay {
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 723542335218038939l;

    /**
     * Used by both callbacks, so it must be non-null before any agent enters.
     */
    private TrainDecouple decouple;

    DecoupleDelay(TrainDecouple decouple, Engine engine, Agent owner, AgentList population) {
        this.decouple = decouple;

        // The population argument is not used; null is passed instead.
        super(engine, owner, null);
    }

    public final double delayTime(Agent agent) {
        // Returns the same value for every agent, whatever its state.
        return TrainDecouple.zeroTime();
    }

    public final void onEnter(Agent agent, double estimatedTime) {
        // The estimatedTime argument is ignored; only the agent is passed on.
        decouple.scheduleProcess(agent);
    }

    public final void onExit(Agent agent) {
        decouple.handleExit(agent);
    }
}
