// Vertices arrive already placed in scene units; u_MVPMatrix maps the scene to the canvas.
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

void main()
{
	v_Color = clamp(a_Color + u_Color, 0.0, 1.0);
	v_TexCoordinate = a_TexCoordinateAtlas;
	v_Type = a_Type;
	gl_Position = u_MVPMatrix * a_Position;
}
