// The standard vertex shader, plus a light from above.
uniform mat4 u_MVPMatrix;
// Zero in batches; a model drawn alone sets it instead of a_Color.
uniform vec4 u_Color;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec2 a_TexCoordinateAtlas;
attribute vec4 a_Type;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;
varying vec4 v_Type;
varying float v_Light;

void main()
{
	v_Color = clamp(a_Color + u_Color, 0.0, 1.0);
	v_TexCoordinate = a_TexCoordinateAtlas;
	v_Type = a_Type;
	gl_Position = u_MVPMatrix * a_Position;
	// 0.7 at the bottom of the canvas, 1.0 at the top.
	v_Light = 0.85 + 0.15 * gl_Position.y / gl_Position.w;
}
