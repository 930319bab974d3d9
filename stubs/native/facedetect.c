/* Stand-in for the face engine libraries libfacedetect_sp/_ac/_mt.so that FaceDetectLib loads through JNA
 * (CInterfaceFaceDetect): a face is a bright region of the gray picture, and every result is measured from it. */
#include <stdlib.h>
#include <string.h>
#include <math.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

/* return codes of the bindings (PFIDLibrary, SMILELibrary, BlinkLibrary, PFAGRLibrary) */
#define ST_OK 0
#define ST_NG (-1)
#define ST_NO_FACE (-2)
#define ST_INVALID_EYE (-3)
#define ST_INVALID_DICT (-4)
#define BD_INVALID_EYE (-2)

#define MAX_FACE 20      /* PFID_MAX_FACE_NUM */
#define NUM_PARTS 83     /* PFID_FN_TOTAL_POINTS */
#define CODE_MINFACE 1   /* PFID_CODE_MINFACEWIDTH */
#define BRIGHT 128       /* a pixel at or above this is bright (face), below it dark */
#define GRID 16          /* the feature is a GRID x GRID pattern of the face's middle */
#define FEATURE_SIZE (GRID * GRID)

/* layouts of the JNA structures, fields in their getFieldOrder() order */
typedef struct {
	short flag, conf, rotate;
	short rect_l, rect_r, rect_t, rect_b;
	short eye_lx, eye_ly, eye_rx, eye_ry;
} face_pos; /* PFIDLibrary.FacePosition, PFAGRLibrary.PFAGR_FACE_POSITION */

typedef struct {
	short num;
	face_pos pos[MAX_FACE];
} face_detect; /* PFIDLibrary.PFID_FACE_DETECT */

typedef struct {
	short x, y;
} point; /* PFIDLibrary.PFID_POINT */

typedef struct {
	int pitch, roll, yaw;
	int vector_front_x, vector_front_y, vector_gaze_x, vector_gaze_y;
} face_angle; /* PFDRLibrary.PFDR_FACE_ANGLE */

typedef struct {
	unsigned char *imgPixel;
	short imgWidth, imgHeight;
	short facePosX, facePosY, faceSizeX, faceSizeY, faceAngle;
	short eyeLPosX, eyeLPosY, eyeRPosX, eyeRPosY;
	short reserve;
} sd_face_info; /* SMILELibrary.SD_FACE_INFO */

typedef struct {
	short erx, ery, elx, ely;
} bd_eye_info; /* BlinkLibrary.BD_EYE_INFO */

typedef struct {
	short left, right;
} blink_score; /* BlinkLibrary.Blink_Score */

typedef struct {
	short value, score;
} agr_result; /* PFAGRLibrary.PFAGR_AGE_RESULT, _GEN_RESULT, _ETH_RESULT */

/* what has been initialised; uninit() clears it all */
static int ready_detect, ready_parts, ready_angle, ready_smile, ready_blink, ready_agr, ready_feature;
static int min_face = 40;

/* ---------- helpers on a gray picture ---------- */

typedef struct {
	const unsigned char *img;
	int w, h;
} picture;

typedef struct {
	int l, t, r, b; /* r and b exclusive */
} box;

static int pix(const picture *p, int x, int y)
{
	return p->img[(size_t)y * p->w + x];
}

static int inside(const picture *p, int x, int y)
{
	return x >= 0 && y >= 0 && x < p->w && y < p->h;
}

static double clampd(double v, double lo, double hi)
{
	return v < lo ? lo : v > hi ? hi : v;
}

static int iround(double v)
{
	return (int)floor(v + 0.5);
}

/* The box clipped to the picture; 0 when nothing of it is left. */
static int clip_box(const picture *p, box *b)
{
	if (b->l < 0)
		b->l = 0;
	if (b->t < 0)
		b->t = 0;
	if (b->r > p->w)
		b->r = p->w;
	if (b->b > p->h)
		b->b = p->h;
	return b->r > b->l && b->b > b->t;
}

static int box_from_pos(const picture *p, const face_pos *fp, box *b)
{
	if (!fp || fp->flag == 0)
		return 0;
	b->l = fp->rect_l;
	b->r = fp->rect_r;
	b->t = fp->rect_t;
	b->b = fp->rect_b;
	return b->r - b->l >= 2 && b->b - b->t >= 2 && clip_box(p, b);
}

/* First and last bright column of row y inside the box; *x0 > *x1 when the row has none.
 * A dark pixel between them lies inside the face (an eye, the mouth), one outside them is background. */
static void row_span(const picture *p, const box *b, int y, int *x0, int *x1)
{
	int x;

	*x0 = b->r;
	*x1 = b->l - 1;
	for (x = b->l; x < b->r; x++)
		if (pix(p, x, y) >= BRIGHT) {
			*x0 = x;
			break;
		}
	for (x = b->r - 1; x >= *x0; x--)
		if (pix(p, x, y) >= BRIGHT) {
			*x1 = x;
			break;
		}
}

/* The dark pixels inside the face within zone z of face box b: their count, centroid and extent. */
typedef struct {
	long n;
	double cx, cy;
	int minx, maxx, miny, maxy;
} dark_spot;

static void find_dark(const picture *p, const box *b, box z, dark_spot *s)
{
	double sx = 0, sy = 0;
	int x, y, x0, x1;

	memset(s, 0, sizeof *s);
	s->minx = s->miny = 1 << 30;
	s->maxx = s->maxy = -1;
	if (z.l < b->l)
		z.l = b->l;
	if (z.r > b->r)
		z.r = b->r;
	if (z.t < b->t)
		z.t = b->t;
	if (z.b > b->b)
		z.b = b->b;
	for (y = z.t; y < z.b; y++) {
		row_span(p, b, y, &x0, &x1);
		for (x = (z.l > x0 ? z.l : x0); x < z.r && x <= x1; x++) {
			if (pix(p, x, y) >= BRIGHT)
				continue;
			s->n++;
			sx += x;
			sy += y;
			if (x < s->minx)
				s->minx = x;
			if (x > s->maxx)
				s->maxx = x;
			if (y < s->miny)
				s->miny = y;
			if (y > s->maxy)
				s->maxy = y;
		}
	}
	if (s->n > 0) {
		s->cx = sx / s->n;
		s->cy = sy / s->n;
	}
}

static box zone(const box *b, double fl, double ft, double fr, double fb)
{
	int w = b->r - b->l, h = b->b - b->t;
	box z;

	z.l = b->l + iround(w * fl);
	z.t = b->t + iround(h * ft);
	z.r = b->l + iround(w * fr);
	z.b = b->t + iround(h * fb);
	return z;
}

/* Eye centres: the centroid of the dark pixels inside the face in the eye band (25%..55% of the height),
 * left half for eye L (image left), right half for eye R; the template place 30%/70%, 40% when a half has none. */
static void find_eyes(const picture *p, const box *b, double *lx, double *ly, double *rx, double *ry)
{
	dark_spot s;
	int w = b->r - b->l, h = b->b - b->t;

	find_dark(p, b, zone(b, 0, 0.25, 0.5, 0.55), &s);
	*lx = s.n >= 3 ? s.cx : b->l + 0.3 * w;
	*ly = s.n >= 3 ? s.cy : b->t + 0.4 * h;
	find_dark(p, b, zone(b, 0.5, 0.25, 1, 0.55), &s);
	*rx = s.n >= 3 ? s.cx : b->l + 0.7 * w;
	*ry = s.n >= 3 ? s.cy : b->t + 0.4 * h;
}

/* Roll in degrees: the slope of the line from eye L to eye R (positive when eye R is lower). */
static int roll_of(double lx, double ly, double rx, double ry)
{
	return iround(atan2(ry - ly, rx - lx) * 180.0 / M_PI);
}

/* Angle from where the brightness lies in the box: the brightness-weighted centroid of the bright
 * pixels, as a share dx, dy of the half box (-1..1) from its centre; yaw = 180 dx, pitch = 180 dy. */
static void measure_angle(const picture *p, const box *b, face_angle *a)
{
	double sw = 0, sx = 0, sy = 0, dx = 0, dy = 0, lx, ly, rx, ry;
	double cx = (b->l + b->r) / 2.0, cy = (b->t + b->b) / 2.0, hw = (b->r - b->l) / 2.0, hh = (b->b - b->t) / 2.0;
	int x, y, v;

	for (y = b->t; y < b->b; y++)
		for (x = b->l; x < b->r; x++) {
			v = pix(p, x, y);
			if (v < BRIGHT)
				continue;
			sw += v;
			sx += (double)v * (x + 0.5);
			sy += (double)v * (y + 0.5);
		}
	if (sw > 0) {
		dx = (sx / sw - cx) / hw;
		dy = (sy / sw - cy) / hh;
	}
	find_eyes(p, b, &lx, &ly, &rx, &ry);
	a->yaw = iround(clampd(dx * 180, -90, 90));
	a->pitch = iround(clampd(dy * 180, -90, 90));
	a->roll = roll_of(lx, ly, rx, ry);
	a->vector_front_x = iround(dx * 100);
	a->vector_front_y = iround(dy * 100);
	/* gaze: where the eyes' midpoint lies, from the box centre and the template eye line (40%) */
	a->vector_gaze_x = iround(((lx + rx) / 2 - cx) / hw * 100);
	a->vector_gaze_y = iround(((ly + ry) / 2 - (b->t + 0.4 * (b->b - b->t))) / hh * 100);
}

/* ---------- detection ---------- */

typedef struct {
	box b;
	long area;
} region;

static int cmp_region(const void *a, const void *b)
{
	const region *ra = a, *rb = b;

	if (ra->area != rb->area)
		return ra->area < rb->area ? 1 : -1;
	if (ra->b.t != rb->b.t)
		return ra->b.t - rb->b.t;
	return ra->b.l - rb->b.l;
}

/* Connected (4-neighbour) bright regions whose box is at least min_face wide and high, largest first. */
static int find_regions(const picture *p, region *out, int max)
{
	size_t n = (size_t)p->w * p->h, top;
	unsigned char *seen = calloc(n, 1);
	int *stack = malloc(n * sizeof(int));
	region *all = NULL;
	int count = 0, cap = 0, i;
	size_t start;

	if (!seen || !stack) {
		free(seen);
		free(stack);
		return -1;
	}
	for (start = 0; start < n; start++) {
		region r;
		if (seen[start] || p->img[start] < BRIGHT)
			continue;
		r.b.l = r.b.r = (int)(start % p->w);
		r.b.t = r.b.b = (int)(start / p->w);
		r.area = 0;
		seen[start] = 1;
		top = 0;
		stack[top++] = (int)start;
		while (top > 0) {
			int k = stack[--top], x = k % p->w, y = k / p->w;
			int nb[4], j;
			r.area++;
			if (x < r.b.l)
				r.b.l = x;
			if (x > r.b.r)
				r.b.r = x;
			if (y < r.b.t)
				r.b.t = y;
			if (y > r.b.b)
				r.b.b = y;
			nb[0] = x > 0 ? k - 1 : -1;
			nb[1] = x < p->w - 1 ? k + 1 : -1;
			nb[2] = y > 0 ? k - p->w : -1;
			nb[3] = y < p->h - 1 ? k + p->w : -1;
			for (j = 0; j < 4; j++)
				if (nb[j] >= 0 && !seen[nb[j]] && p->img[nb[j]] >= BRIGHT) {
					seen[nb[j]] = 1;
					stack[top++] = nb[j];
				}
		}
		r.b.r++; /* exclusive edges: width = r - l */
		r.b.b++;
		if (r.b.r - r.b.l < min_face || r.b.b - r.b.t < min_face)
			continue;
		if (count == cap) {
			region *na = realloc(all, (cap = cap ? cap * 2 : 16) * sizeof *all);
			if (!na)
				break;
			all = na;
		}
		all[count++] = r;
	}
	free(seen);
	free(stack);
	if (count > 0)
		qsort(all, count, sizeof *all, cmp_region);
	if (count > max)
		count = max;
	for (i = 0; i < count; i++)
		out[i] = all[i];
	free(all);
	return count;
}

/* ---------- the library's functions, as CInterfaceFaceDetect declares them ---------- */

int init(void)
{
	return ST_OK;
}

void uninit(void)
{
	ready_detect = ready_parts = ready_angle = ready_smile = ready_blink = ready_agr = ready_feature = 0;
}

/* The dictionary file is not read; mode is the image size class (0 VGA .. 3 8K). */
int initPfid(const char *dirname, int mode)
{
	(void)dirname;
	if (mode < 0 || mode > 3)
		return ST_NG;
	ready_detect = 1;
	return ST_OK;
}

int setPfidOptison(short option, short val)
{
	if (option != CODE_MINFACE || val < 1)
		return ST_NG;
	min_face = val;
	return ST_OK;
}

/* num is the caller's option word and is not used: up to MAX_FACE faces are reported. */
int pfid_detect(const unsigned char *img, short width, short height, short num, face_detect *face)
{
	picture p;
	region r[MAX_FACE];
	int n, i;

	(void)num;
	if (!ready_detect)
		return ST_INVALID_DICT;
	if (!img || !face || width <= 0 || height <= 0)
		return ST_NG;
	p.img = img;
	p.w = width;
	p.h = height;
	memset(face, 0, sizeof *face);
	n = find_regions(&p, r, MAX_FACE);
	if (n < 0)
		return ST_NG;
	if (n == 0)
		return ST_NO_FACE;
	for (i = 0; i < n; i++) {
		face_pos *fp = &face->pos[i];
		double lx, ly, rx, ry;
		long boxarea = (long)(r[i].b.r - r[i].b.l) * (r[i].b.b - r[i].b.t);
		find_eyes(&p, &r[i].b, &lx, &ly, &rx, &ry);
		fp->flag = 1;
		fp->conf = (short)(r[i].area * 1000 / boxarea); /* how much of its box the region fills */
		fp->rotate = (short)roll_of(lx, ly, rx, ry);
		fp->rect_l = (short)r[i].b.l;
		fp->rect_r = (short)r[i].b.r;
		fp->rect_t = (short)r[i].b.t;
		fp->rect_b = (short)r[i].b.b;
		fp->eye_lx = (short)iround(lx);
		fp->eye_ly = (short)iround(ly);
		fp->eye_rx = (short)iround(rx);
		fp->eye_ry = (short)iround(ry);
	}
	face->num = (short)n;
	return ST_OK;
}

int initPfidParts(const char *dirname, int mode)
{
	(void)dirname;
	if (mode < 0 || mode > 3)
		return ST_NG;
	ready_parts = 1;
	return ST_OK;
}

int initPfdr(void)
{
	ready_angle = 1;
	return ST_OK;
}

static void set_pt(point *pt, const box *b, double x, double y)
{
	pt->x = (short)iround(clampd(x, b->l, b->r - 1));
	pt->y = (short)iround(clampd(y, b->t, b->b - 1));
}

/* 83 points inside the face box: 0-3 the box corners, 4-5 the eye centres, the contour on the ellipse
 * the box bounds, brows and eye outlines around the eyes, the nose between eyes and mouth, and the
 * mouth from the dark spot in the lower middle of the face (a template mouth when it has none). */
static void place_parts(const picture *p, const box *b, point *pt)
{
	int w = b->r - b->l, h = b->b - b->t, i;
	double cx = (b->l + b->r) / 2.0, cy = (b->t + b->b) / 2.0, a = w * 0.48, c = h * 0.48;
	double lx, ly, rx, ry, mx, my, mw, mh, ex = w * 0.08, ey = h * 0.04, nx, ny, eyey;
	dark_spot m;

	find_eyes(p, b, &lx, &ly, &rx, &ry);
	find_dark(p, b, zone(b, 0.2, 0.6, 0.8, 0.95), &m);
	if (m.n >= 3) {
		mx = m.cx;
		my = m.cy;
		mw = (m.maxx - m.minx + 1) / 2.0;
		mh = (m.maxy - m.miny + 1) / 2.0;
	} else {
		mx = cx;
		my = b->t + 0.78 * h;
		mw = w * 0.15;
		mh = h * 0.04;
	}
	pt[0].x = pt[3].x = (short)b->l;
	pt[1].x = pt[2].x = (short)b->r;
	pt[0].y = pt[1].y = (short)b->t;
	pt[2].y = pt[3].y = (short)b->b;
	set_pt(&pt[4], b, lx, ly);
	set_pt(&pt[5], b, rx, ry);
	for (i = 0; i < 7; i++) {
		double tl = (180 - 11.25 * (i + 1)) * M_PI / 180, tr = (90 - 11.25 * (i + 1)) * M_PI / 180;
		set_pt(&pt[6 + i], b, cx + a * cos(tl), cy + c * sin(tl));  /* L cheek 1..7 */
		set_pt(&pt[14 + i], b, cx + a * cos(tr), cy + c * sin(tr)); /* R cheek 7..1 */
	}
	set_pt(&pt[13], b, cx, cy + c); /* chin */
	set_pt(&pt[21], b, cx, b->t);   /* top of the head */
	for (i = 0; i < 2; i++) {
		/* brows: 22-27 R, 28-33 L: outer, top outer, top inner, inner, bottom inner, bottom outer */
		double bx = i == 0 ? rx : lx, by = (i == 0 ? ry : ly) - h * 0.12, out = i == 0 ? 1 : -1;
		point *q = &pt[22 + 6 * i];
		set_pt(&q[0], b, bx + out * ex * 1.5, by + ey * 0.5);
		set_pt(&q[1], b, bx + out * ex * 0.7, by - ey);
		set_pt(&q[2], b, bx - out * ex * 0.7, by - ey);
		set_pt(&q[3], b, bx - out * ex * 1.5, by + ey * 0.5);
		set_pt(&q[4], b, bx - out * ex * 0.7, by + ey * 0.5);
		set_pt(&q[5], b, bx + out * ex * 0.7, by + ey * 0.5);
	}
	for (i = 0; i < 2; i++) {
		/* eyes: 34-41 L, 42-49 R: outer, top outer, top centre, top inner, inner, bottom inner, bottom centre, bottom outer */
		double ox = i == 0 ? lx : rx, oy = i == 0 ? ly : ry, out = i == 0 ? -1 : 1;
		point *q = &pt[34 + 8 * i];
		set_pt(&q[0], b, ox + out * ex, oy);
		set_pt(&q[1], b, ox + out * ex * 0.6, oy - ey * 0.8);
		set_pt(&q[2], b, ox, oy - ey);
		set_pt(&q[3], b, ox - out * ex * 0.6, oy - ey * 0.8);
		set_pt(&q[4], b, ox - out * ex, oy);
		set_pt(&q[5], b, ox - out * ex * 0.6, oy + ey * 0.8);
		set_pt(&q[6], b, ox, oy + ey);
		set_pt(&q[7], b, ox + out * ex * 0.6, oy + ey * 0.8);
	}
	/* nose, 50-63, on the line from the eyes' midpoint to the mouth */
	eyey = (ly + ry) / 2;
	nx = ((lx + rx) / 2 + mx) / 2;
	ny = eyey + (my - mh - eyey) * 0.8; /* tip */
	set_pt(&pt[50], b, nx - w * 0.04, eyey + (ny - eyey) * 0.3);
	set_pt(&pt[51], b, nx - w * 0.06, eyey + (ny - eyey) * 0.65);
	set_pt(&pt[52], b, nx - w * 0.08, ny);
	set_pt(&pt[53], b, nx - w * 0.04, ny + h * 0.02);
	set_pt(&pt[54], b, nx, ny + h * 0.03);
	set_pt(&pt[55], b, nx + w * 0.04, ny + h * 0.02);
	set_pt(&pt[56], b, nx + w * 0.08, ny);
	set_pt(&pt[57], b, nx + w * 0.06, eyey + (ny - eyey) * 0.65);
	set_pt(&pt[58], b, nx + w * 0.04, eyey + (ny - eyey) * 0.3);
	set_pt(&pt[59], b, nx - w * 0.03, ny);
	set_pt(&pt[60], b, nx + w * 0.03, ny);
	set_pt(&pt[61], b, nx, ny);
	set_pt(&pt[62], b, (lx + rx) / 2, eyey);
	set_pt(&pt[63], b, nx, (eyey + ny) / 2);
	/* mouth, 64-82 */
	set_pt(&pt[64], b, mx - mw, my);
	set_pt(&pt[65], b, mx - mw * 0.6, my - mh);
	set_pt(&pt[66], b, mx - mw * 0.3, my - mh);
	set_pt(&pt[67], b, mx, my - mh);
	set_pt(&pt[68], b, mx + mw * 0.3, my - mh);
	set_pt(&pt[69], b, mx + mw * 0.6, my - mh);
	set_pt(&pt[70], b, mx + mw, my);
	set_pt(&pt[71], b, mx + mw * 0.6, my + mh);
	set_pt(&pt[72], b, mx + mw * 0.3, my + mh);
	set_pt(&pt[73], b, mx, my + mh);
	set_pt(&pt[74], b, mx - mw * 0.3, my + mh);
	set_pt(&pt[75], b, mx - mw * 0.6, my + mh);
	set_pt(&pt[76], b, mx - mw * 0.5, my - mh * 0.3);
	set_pt(&pt[77], b, mx, my - mh * 0.3);
	set_pt(&pt[78], b, mx + mw * 0.5, my - mh * 0.3);
	set_pt(&pt[79], b, mx + mw * 0.5, my + mh * 0.3);
	set_pt(&pt[80], b, mx, my + mh * 0.3);
	set_pt(&pt[81], b, mx - mw * 0.5, my + mh * 0.3);
	set_pt(&pt[82], b, mx, my);
}

/* The parts, and the angle when asked for. JNA opens the three libraries RTLD_GLOBAL, so an exported
 * function calling another exported one could reach the copy in another of them: they share this instead. */
static int parts_detect(const unsigned char *img, short width, short height, const face_pos *fp, point *parts,
	face_angle *angle)
{
	picture p;
	box b;

	if (!ready_parts)
		return ST_INVALID_DICT;
	if (!img || !parts || width <= 0 || height <= 0)
		return ST_NG;
	p.img = img;
	p.w = width;
	p.h = height;
	if (!box_from_pos(&p, fp, &b))
		return ST_NG;
	place_parts(&p, &b, parts);
	if (angle)
		measure_angle(&p, &b, angle);
	return ST_OK;
}

/* num is the caller's option word and is not used. */
int pfid_parts_detect(const unsigned char *img, short width, short height, short num, const face_pos *fp, point *parts)
{
	(void)num;
	return parts_detect(img, width, height, fp, parts, NULL);
}

int pfid_parts_detect_with_PFDR(const unsigned char *img, short width, short height, short num, const face_pos *fp,
	point *parts, face_angle *angle)
{
	(void)num;
	if (!ready_angle)
		return ST_INVALID_DICT;
	if (!angle)
		return ST_NG;
	return parts_detect(img, width, height, fp, parts, angle);
}

/* ---------- areas placed from the two eyes: smile, blink, age and sex ---------- */

typedef struct {
	double lx, ly, rx, ry, d; /* the eyes and their distance */
	double ux, uy, nx, ny;    /* unit vector eye L to eye R, and the one 90 degrees to it (down the face) */
} eye_frame;

static int make_frame(const picture *p, int lx, int ly, int rx, int ry, eye_frame *f)
{
	if (!inside(p, lx, ly) || !inside(p, rx, ry))
		return 0;
	f->lx = lx;
	f->ly = ly;
	f->rx = rx;
	f->ry = ry;
	f->d = hypot(rx - lx, ry - ly);
	if (f->d < 2)
		return 0;
	f->ux = (rx - lx) / f->d;
	f->uy = (ry - ly) / f->d;
	f->nx = -f->uy;
	f->ny = f->ux;
	return 1;
}

/* Samples a rectangle centred at (cx, cy), 2 hw wide and 2 hh high, turned with the eye line, one
 * sample a pixel step: the share of dark samples (0..1); their mean and the share of samples inside the
 * picture go to *mean and *in. -1 when no sample falls inside the picture. */
static double sample_rect(const picture *p, const eye_frame *f, double cx, double cy, double hw, double hh, double *mean,
	double *in)
{
	double a, b, sum = 0;
	long n = 0, all = 0, dark = 0;

	for (b = -hh; b <= hh; b += 1)
		for (a = -hw; a <= hw; a += 1) {
			int x = iround(cx + a * f->ux + b * f->nx), y = iround(cy + a * f->uy + b * f->ny), v;
			all++;
			if (!inside(p, x, y))
				continue;
			v = pix(p, x, y);
			n++;
			sum += v;
			if (v < BRIGHT)
				dark++;
		}
	if (n == 0)
		return -1;
	if (mean)
		*mean = sum / n;
	if (in)
		*in = (double)n / all;
	return (double)dark / n;
}

/* The area centred at (eyes' midpoint + down * d along the face), across * d wide and tall * d high. */
static double sample_area(const picture *p, const eye_frame *f, double down, double across, double tall, double *mean,
	double *in)
{
	double cx = (f->lx + f->rx) / 2 + f->nx * down * f->d, cy = (f->ly + f->ry) / 2 + f->ny * down * f->d;

	return sample_rect(p, f, cx, cy, across * f->d / 2, tall * f->d / 2, mean, in);
}

int initSmile(void)
{
	ready_smile = 1;
	return ST_OK;
}

/* Smile level 0..100: the percentage of dark pixels in the mouth area, d wide and d/2 high, 0.9 d below
 * the eyes' midpoint (d = eye distance). Eye positions are picture coordinates, as FaceDetectLib passes them. */
short get_smile_level(const sd_face_info *info)
{
	picture p;
	eye_frame f;
	double share;

	if (!ready_smile || !info || !info->imgPixel || info->imgWidth <= 0 || info->imgHeight <= 0)
		return ST_NG;
	p.img = info->imgPixel;
	p.w = info->imgWidth;
	p.h = info->imgHeight;
	if (!make_frame(&p, info->eyeLPosX, info->eyeLPosY, info->eyeRPosX, info->eyeRPosY, &f))
		return ST_INVALID_EYE;
	share = sample_area(&p, &f, 0.9, 1.0, 0.5, NULL, NULL);
	if (share < 0)
		return ST_NG;
	return (short)iround(share * 100);
}

int initBD(void)
{
	ready_blink = 1;
	return ST_OK;
}

/* Blink score per eye 0..100: 100 minus the percentage of dark pixels in a square of side d/4 on the
 * eye centre, so an open (dark) eye scores low and a closed one high. */
short get_blink(const unsigned char *img, short width, short height, const bd_eye_info *info, blink_score *score)
{
	picture p;
	eye_frame f;
	double l, r;

	if (!ready_blink || !img || !info || !score || width <= 0 || height <= 0)
		return ST_NG;
	p.img = img;
	p.w = width;
	p.h = height;
	if (!make_frame(&p, info->elx, info->ely, info->erx, info->ery, &f))
		return BD_INVALID_EYE;
	l = sample_rect(&p, &f, f.lx, f.ly, f.d / 8, f.d / 8, NULL, NULL);
	r = sample_rect(&p, &f, f.rx, f.ry, f.d / 8, f.d / 8, NULL, NULL);
	if (l < 0 || r < 0)
		return ST_NG;
	score->left = (short)(100 - iround(l * 100));
	score->right = (short)(100 - iround(r * 100));
	return ST_OK;
}

int initPfagr(void)
{
	ready_agr = 1;
	return ST_OK;
}

/* Age 10..70 from the mean brightness m of the cheek and nose area (d x d, 0.5 d below the eyes):
 * age = 10 + (255 - m) * 60 / 255, brighter is younger. Sex from the forehead band above the eyes
 * (d wide, 0.3 d high, 0.6 d above them): mean below 128 (a dark fringe) is female (1), else male (0).
 * Scores 0..1000: the share of the area inside the picture, and how far the band is from 128.
 * Ethnicity is not estimated; eth is left as given. */
short get_PFAGR_Recog(const unsigned char *img, short width, short height, const face_pos *pos, agr_result *age,
	agr_result *gen, agr_result *eth)
{
	picture p;
	eye_frame f;
	double m, band, in;

	(void)eth;
	if (!ready_agr || !img || !pos || !age || !gen || width <= 0 || height <= 0)
		return ST_NG;
	p.img = img;
	p.w = width;
	p.h = height;
	if (!make_frame(&p, pos->eye_lx, pos->eye_ly, pos->eye_rx, pos->eye_ry, &f))
		return ST_NG;
	if (sample_area(&p, &f, 0.5, 1.0, 1.0, &m, &in) < 0 || sample_area(&p, &f, -0.6, 1.0, 0.3, &band, NULL) < 0)
		return ST_NG;
	age->value = (short)iround(10 + (255 - m) * 60 / 255);
	age->score = (short)iround(in * 1000);
	gen->value = band < BRIGHT ? 1 : 0;
	gen->score = (short)iround(clampd(fabs(band - BRIGHT) * 1000 / 128, 0, 1000));
	return ST_OK;
}

/* ---------- features ---------- */

int initPffe(const char *dirname, int mode)
{
	(void)dirname;
	if (mode < 0 || mode > 3)
		return ST_NG;
	ready_feature = 1;
	return ST_OK;
}

int pffe_get_feature_size(void)
{
	return FEATURE_SIZE;
}

/* The middle 70% of the face box cut into GRID x GRID cells; each cell's mean brightness, as its
 * distance from the mean of all cells in units of their spread (times 40, a signed byte). */
static int make_feature(const picture *p, const box *b, signed char *feature)
{
	double cell[FEATURE_SIZE], mean = 0, var = 0;
	double x0 = b->l + 0.15 * (b->r - b->l), y0 = b->t + 0.15 * (b->b - b->t);
	double cw = 0.7 * (b->r - b->l) / GRID, ch = 0.7 * (b->b - b->t) / GRID;
	int i, j, x, y;

	for (j = 0; j < GRID; j++)
		for (i = 0; i < GRID; i++) {
			int xa = (int)(x0 + i * cw), xb = (int)(x0 + (i + 1) * cw), ya = (int)(y0 + j * ch), yb = (int)(y0 + (j + 1) * ch);
			double s = 0;
			long n = 0;
			if (xb <= xa)
				xb = xa + 1;
			if (yb <= ya)
				yb = ya + 1;
			for (y = ya; y < yb; y++)
				for (x = xa; x < xb; x++)
					if (inside(p, x, y)) {
						s += pix(p, x, y);
						n++;
					}
			cell[j * GRID + i] = n ? s / n : 0;
			mean += cell[j * GRID + i];
		}
	mean /= FEATURE_SIZE;
	for (i = 0; i < FEATURE_SIZE; i++)
		var += (cell[i] - mean) * (cell[i] - mean);
	var /= FEATURE_SIZE;
	for (i = 0; i < FEATURE_SIZE; i++)
		feature[i] = var > 1e-9 ? (signed char)iround(clampd((cell[i] - mean) / sqrt(var) * 40, -127, 127)) : 0;
	return ST_OK;
}

/* stride is the caller's option word and is not used: rows are width pixels apart. */
int pffe_get_feature(const unsigned char *img, short width, short height, short stride, const face_pos *fp,
	signed char *feature)
{
	picture p;
	box b;

	(void)stride;
	if (!ready_feature)
		return ST_INVALID_DICT;
	if (!img || !feature || width <= 0 || height <= 0)
		return ST_NG;
	p.img = img;
	p.w = width;
	p.h = height;
	if (!box_from_pos(&p, fp, &b))
		return ST_NG;
	return make_feature(&p, &b, feature);
}

/* parts: the 83 points as x,y pairs; the face box is spanned by point 0 (upper left) and 2 (lower right). */
int pffe_get_feature_from_parts_B(const unsigned char *img, short width, short height, short stride,
	const short *parts, signed char *feature)
{
	picture p;
	box b;

	(void)stride;
	if (!ready_feature)
		return ST_INVALID_DICT;
	if (!img || !parts || !feature || width <= 0 || height <= 0)
		return ST_NG;
	p.img = img;
	p.w = width;
	p.h = height;
	b.l = parts[0];
	b.t = parts[1];
	b.r = parts[4];
	b.b = parts[5];
	if (b.r - b.l < 2 || b.b - b.t < 2 || !clip_box(&p, &b))
		return ST_INVALID_EYE;
	return make_feature(&p, &b, feature);
}

/* 0..100: the correlation of the two patterns times 100 (100 for the same face), 0 when either is
 * missing or flat. */
int pffe_getScore(const signed char *f1, const signed char *f2)
{
	double m1 = 0, m2 = 0, s11 = 0, s22 = 0, s12 = 0, r;
	int i;

	if (!f1 || !f2)
		return 0;
	for (i = 0; i < FEATURE_SIZE; i++) {
		m1 += f1[i];
		m2 += f2[i];
	}
	m1 /= FEATURE_SIZE;
	m2 /= FEATURE_SIZE;
	for (i = 0; i < FEATURE_SIZE; i++) {
		s11 += (f1[i] - m1) * (f1[i] - m1);
		s22 += (f2[i] - m2) * (f2[i] - m2);
		s12 += (f1[i] - m1) * (f2[i] - m2);
	}
	if (s11 <= 0 || s22 <= 0)
		return 0;
	r = s12 / sqrt(s11 * s22);
	return iround(clampd(r * 100, 0, 100));
}
