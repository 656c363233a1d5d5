precision mediump float;

uniform sampler2D u_Texture1;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;
// x: outline, y: built-in background, z: square grid.
varying vec4 v_Type;
varying float v_Light;

void main()
{
	// Same masks as the standard shader.
	vec4 t = texture2D(u_Texture1, v_TexCoordinate);
	float mask = mix(t.r, t.g, v_Type.x);
	float back = mix(t.b, t.a, v_Type.z) * (1.0 - mask);
	float a = mix(mask, back, v_Type.y) * v_Color.a;
	gl_FragColor = vec4(v_Color.rgb * v_Light * a, a);
}
