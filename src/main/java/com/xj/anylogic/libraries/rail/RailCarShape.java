package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;

/**
 * Extends Shape3DPhantom and draws the rail car as a rectangle filled with the agent's entity color.
 */
@com.xj.anylogic.engine.AnyLogicInternalAPI
final class RailCarShape extends com.xj.anylogic.engine.presentation.Shape3DPhantom implements java.io.Serializable {
	
	private static final long serialVersionUID = 1l;
	
	private final com.xj.anylogic.engine.Agent agent;
	
	private com.xj.anylogic.engine.presentation.ShapeLineFill outline = null;
	
	@com.xj.anylogic.engine.AnyLogicInternalAPI
	RailCarShape(Agent agent) {
		this.agent = agent;
	}
	
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private com.xj.anylogic.engine.Agent getAgent() {
		return agent;
	}
	
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	/**
	 * Handle when the object is clicked using custom code
	 * @param offsetX The x pixel offset of the click from the object's origin.
	 * @param offsetY The y pixel offset of the click from the object's origin.
	 * @return the result of the agent's default animation provider click handler
	 */
	public final boolean onClick(double offsetX, double offsetY) {
		return ((com.xj.anylogic.engine.ExtDefaultAnimationProvider)getAgent().ext(com.xj.anylogic.engine.ExtDefaultAnimationProvider.class)).onClick();
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicCustomProposalPriority(-2)
	public final void updateDynamicProperties(boolean enabled) {
		// Reuses the cached outline while the color is unchanged, so a color change only recolors
		// the existing rectangle instead of rebuilding it.
		com.xj.anylogic.engine.ExtEntity ext = (com.xj.anylogic.engine.ExtEntity)getAgent().ext(com.xj.anylogic.engine.AgentConstants.EXT_ENTITY);
		
		java.awt.Color color = ext.getColor();
		// A null entity color removes the drawn shape entirely.
		if(color == null) {
			outline = null;
		}else if(outline == null) {
			com.xj.anylogic.engine.presentation.LineStyle lineStyle = com.xj.anylogic.engine.Presentable.LINE_STYLE_SOLID;
			outline = createOutline(color, lineStyle);
		}else if(!color.equals(outline.getFillColor())) {
			outline.setFillColor(color);
		}
		
		setShape(outline);
		// Slight z scale variation derived from the agent color
		setScaleZ(getAgent().getColor()!=null ? 1.+Math.abs(getAgent().getColor().getRGB()%101)/1024. : 1);
		
		super.updateDynamicProperties(enabled);
	}

	/**
	 * Same caching rules as updateDynamicProperties, but returns the outline without applying it.
	 */
	private com.xj.anylogic.engine.presentation.Shape buildShape() {
		com.xj.anylogic.engine.ExtEntity ext =
			(com.xj.anylogic.engine.ExtEntity)agent.ext(com.xj.anylogic.engine.AgentConstants.EXT_ENTITY);
		
		java.awt.Color color = ext.getColor();
		if (color == null) {
			outline = null;
		}else if(outline == null) {
			com.xj.anylogic.engine.presentation.LineStyle lineStyle = com.xj.anylogic.engine.Presentable.LINE_STYLE_SOLID;
			outline = createOutline(color, lineStyle);
		}else if (!color.equals(outline.getFillColor())) {
			outline.setFillColor(color);
		}
		
		return outline;
	}
	@com.xj.anylogic.engine.AnyLogicInternalAPI
	private com.xj.anylogic.engine.presentation.ShapeLineFill createOutline(java.awt.Color color, com.xj.anylogic.engine.presentation.LineStyle lineStyle) {
		RailCarExtension extension = CarExtensions.getExtension(agent);
		com.xj.anylogic.engine.markup.RailwayNetwork railYard = extension.getRailYard();
		double carLength = railYard.metersToPixels(extension.getCarLength());
		double carWidth = railYard.metersToPixels(extension.getWidth());
		
		// Rectangle is centered on the car origin; its height is a fixed 5 meters converted to
		// pixels.
		double barrierHeight = railYard.metersToPixels(5);
		return new com.xj.anylogic.engine.presentation.ShapeRectangle(
				com.xj.anylogic.engine.presentation.ShapeDrawMode.SHAPE_DRAW_2D3D,
				true,
				-carLength * 0.5,
				-carWidth * 0.5,
				0,
				0,
				null,
				color,
				carLength,
				carWidth,
				barrierHeight,
				0,
				lineStyle);
	}
	
}
