/* Stand-in for the robot's V4L2 camera library libsotacamv4l2.so that CameraCapture loads through JNA:
 * the "device" is a picture file (PGM/PPM/JPEG) or a folder of them, one per snap in name order, cycling. */
#include <stdio.h>
#include <stdarg.h>
#include <setjmp.h>
#include <stdlib.h>
#include <string.h>
#include <dirent.h>
#include <pthread.h>
#include <sys/stat.h>
#include <jpeglib.h>

/* format values, as CameraCapture's CAP_FORMAT_* */
#define FMT_YUYV 0
#define FMT_MJPG 1
#define FMT_BGR 2
#define FMT_GRAY 3

#define MAX_DEV 64

struct dev {
	int used;      /* slot holds a device path (kept over close_device so init_device can re-open) */
	int open;      /* between open_device/init_device and close_device */
	int inited;
	int capturing;
	int format, width, height;
	unsigned long frame; /* frames taken, selects the file of a folder */
	char *path;
};

static struct dev devs[MAX_DEV];
static int next_slot;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void debug(const char *fmt, ...)
{
	va_list ap;

	if (getenv("SOTACAM_DEBUG")) {
		va_start(ap, fmt);
		fprintf(stderr, "sotacam: ");
		vfprintf(stderr, fmt, ap);
		fprintf(stderr, "\n");
		va_end(ap);
	}
}

/* libjpeg error handler that returns to the caller instead of ending the process */
struct jerr {
	struct jpeg_error_mgr mgr;
	jmp_buf jump;
};

static void jerr_exit(j_common_ptr cinfo)
{
	longjmp(((struct jerr *)cinfo->err)->jump, 1);
}

static void jerr_message(j_common_ptr cinfo)
{
	char text[JMSG_LENGTH_MAX];

	cinfo->err->format_message(cinfo, text);
	debug("libjpeg: %s", text);
}

static struct dev *get(int d)
{
	if (d < 0 || d >= MAX_DEV || !devs[d].used)
		return NULL;
	return &devs[d];
}

/* ---------- picture reading: RGB, 3 bytes a pixel ---------- */

struct pic {
	int w, h;
	unsigned char *rgb;
};

static int pnm_token(FILE *f, long *v)
{
	int c = fgetc(f);
	for (;;) {
		while (c == ' ' || c == '\t' || c == '\r' || c == '\n')
			c = fgetc(f);
		if (c != '#')
			break;
		while (c != '\n' && c != EOF)
			c = fgetc(f);
	}
	if (c < '0' || c > '9')
		return -1;
	*v = 0;
	while (c >= '0' && c <= '9') {
		*v = *v * 10 + (c - '0');
		if (*v > 1000000)
			return -1;
		c = fgetc(f);
	}
	return 0; /* the one whitespace after the number is consumed */
}

static int read_pnm(FILE *f, int kind, struct pic *p)
{
	long w, h, maxv, v;
	int ch = (kind == '3' || kind == '6') ? 3 : 1;
	int ascii = (kind == '2' || kind == '3');
	int wide;
	size_t i, n;

	if (pnm_token(f, &w) || pnm_token(f, &h) || pnm_token(f, &maxv) || w <= 0 || h <= 0 || maxv <= 0 || maxv > 65535)
		return -1;
	wide = maxv > 255;
	n = (size_t)w * h;
	p->rgb = malloc(n * 3);
	if (!p->rgb)
		return -1;
	p->w = (int)w;
	p->h = (int)h;
	for (i = 0; i < n * ch; i++) {
		if (ascii) {
			if (pnm_token(f, &v))
				return -1;
		} else {
			int c1 = fgetc(f), c2 = 0;
			if (wide)
				c2 = fgetc(f);
			if (c1 == EOF || c2 == EOF)
				return -1;
			v = wide ? (c1 << 8 | c2) : c1;
		}
		if (v > maxv)
			v = maxv;
		v = (v * 255 + maxv / 2) / maxv;
		if (ch == 3) {
			p->rgb[i] = (unsigned char)v;
		} else {
			p->rgb[i * 3] = p->rgb[i * 3 + 1] = p->rgb[i * 3 + 2] = (unsigned char)v;
		}
	}
	return 0;
}

static int read_jpeg(FILE *f, struct pic *p)
{
	struct jpeg_decompress_struct cinfo;
	struct jerr err;
	JSAMPROW row;

	cinfo.err = jpeg_std_error(&err.mgr);
	err.mgr.error_exit = jerr_exit;
	err.mgr.output_message = jerr_message;
	if (setjmp(err.jump)) {
		jpeg_destroy_decompress(&cinfo);
		return -1; /* read_picture frees p->rgb */
	}
	jpeg_create_decompress(&cinfo);
	jpeg_stdio_src(&cinfo, f);
	jpeg_read_header(&cinfo, TRUE);
	cinfo.out_color_space = JCS_RGB;
	jpeg_start_decompress(&cinfo);
	p->w = cinfo.output_width;
	p->h = cinfo.output_height;
	p->rgb = malloc((size_t)p->w * p->h * 3);
	if (!p->rgb) {
		jpeg_destroy_decompress(&cinfo);
		return -1;
	}
	while (cinfo.output_scanline < cinfo.output_height) {
		row = p->rgb + (size_t)cinfo.output_scanline * p->w * 3;
		jpeg_read_scanlines(&cinfo, &row, 1);
	}
	jpeg_finish_decompress(&cinfo);
	jpeg_destroy_decompress(&cinfo);
	return 0;
}

static int read_picture(const char *file, struct pic *p)
{
	FILE *f = fopen(file, "rb");
	int c1, c2, ret = -1;

	p->rgb = NULL;
	if (!f)
		return -1;
	c1 = fgetc(f);
	c2 = fgetc(f);
	if (c1 == 'P' && c2 >= '2' && c2 <= '6' && c2 != '4') {
		ret = read_pnm(f, c2, p);
	} else if (c1 == 0xFF && c2 == 0xD8) {
		rewind(f);
		ret = read_jpeg(f, p);
	}
	fclose(f);
	if (ret < 0) {
		free(p->rgb);
		p->rgb = NULL;
	}
	return ret;
}

static int name_cmp(const void *a, const void *b)
{
	return strcmp(*(char *const *)a, *(char *const *)b);
}

/* The file a snap reads: the device itself, or the (frame mod count)-th file of the folder in name order. */
static char *frame_file(const char *path, unsigned long frame)
{
	struct stat st;
	DIR *dir;
	struct dirent *e;
	char **names = NULL, *ret = NULL, full[4096];
	size_t n = 0, cap = 0, i;

	if (stat(path, &st) != 0)
		return NULL;
	if (!S_ISDIR(st.st_mode))
		return strdup(path);
	dir = opendir(path);
	if (!dir)
		return NULL;
	while ((e = readdir(dir)) != NULL) {
		if (e->d_name[0] == '.')
			continue;
		snprintf(full, sizeof full, "%s/%s", path, e->d_name);
		if (stat(full, &st) != 0 || !S_ISREG(st.st_mode))
			continue;
		if (n == cap) {
			char **nn = realloc(names, (cap = cap ? cap * 2 : 16) * sizeof *names);
			if (!nn)
				break;
			names = nn;
		}
		names[n++] = strdup(e->d_name);
	}
	closedir(dir);
	if (n > 0) {
		qsort(names, n, sizeof *names, name_cmp);
		snprintf(full, sizeof full, "%s/%s", path, names[frame % n]);
		ret = strdup(full);
	}
	for (i = 0; i < n; i++)
		free(names[i]);
	free(names);
	return ret;
}

/* ---------- frame making ---------- */

/* Bilinear scale of the picture to w x h, RGB. */
static unsigned char *scale(const struct pic *p, int w, int h)
{
	unsigned char *out = malloc((size_t)w * h * 3);
	int x, y, c;

	if (!out)
		return NULL;
	for (y = 0; y < h; y++) {
		double sy = (y + 0.5) * p->h / h - 0.5;
		int y0, y1;
		double fy;
		if (sy < 0)
			sy = 0;
		y0 = (int)sy;
		if (y0 > p->h - 1)
			y0 = p->h - 1;
		y1 = y0 + 1 < p->h ? y0 + 1 : y0;
		fy = sy - y0;
		for (x = 0; x < w; x++) {
			double sx = (x + 0.5) * p->w / w - 0.5;
			int x0, x1;
			double fx;
			if (sx < 0)
				sx = 0;
			x0 = (int)sx;
			if (x0 > p->w - 1)
				x0 = p->w - 1;
			x1 = x0 + 1 < p->w ? x0 + 1 : x0;
			fx = sx - x0;
			for (c = 0; c < 3; c++) {
				const unsigned char *r0 = p->rgb + (size_t)y0 * p->w * 3, *r1 = p->rgb + (size_t)y1 * p->w * 3;
				double v = (r0[x0 * 3 + c] * (1 - fx) + r0[x1 * 3 + c] * fx) * (1 - fy)
					+ (r1[x0 * 3 + c] * (1 - fx) + r1[x1 * 3 + c] * fx) * fy;
				out[((size_t)y * w + x) * 3 + c] = (unsigned char)(v + 0.5);
			}
		}
	}
	return out;
}

static unsigned char clamp(double v)
{
	return v < 0 ? 0 : v > 255 ? 255 : (unsigned char)(v + 0.5);
}

static unsigned char luma(const unsigned char *px)
{
	return (unsigned char)((299 * px[0] + 587 * px[1] + 114 * px[2] + 500) / 1000);
}

/* Encodes RGB as JPEG into a malloc'd buffer; returns its length or -1. */
static long encode_jpeg(const unsigned char *rgb, int w, int h, int quality, unsigned char **out)
{
	struct jpeg_compress_struct cinfo;
	struct jerr err;
	unsigned long size = 0;
	JSAMPROW row;

	*out = NULL;
	cinfo.err = jpeg_std_error(&err.mgr);
	err.mgr.error_exit = jerr_exit;
	err.mgr.output_message = jerr_message;
	if (setjmp(err.jump)) {
		jpeg_destroy_compress(&cinfo);
		free(*out);
		*out = NULL;
		return -1;
	}
	jpeg_create_compress(&cinfo);
	jpeg_mem_dest(&cinfo, out, &size);
	cinfo.image_width = w;
	cinfo.image_height = h;
	cinfo.input_components = 3;
	cinfo.in_color_space = JCS_RGB;
	jpeg_set_defaults(&cinfo);
	jpeg_set_quality(&cinfo, quality, TRUE);
	jpeg_start_compress(&cinfo, TRUE);
	while (cinfo.next_scanline < cinfo.image_height) {
		row = (JSAMPROW)(rgb + (size_t)cinfo.next_scanline * w * 3);
		jpeg_write_scanlines(&cinfo, &row, 1);
	}
	jpeg_finish_compress(&cinfo);
	jpeg_destroy_compress(&cinfo);
	return (long)size;
}

/* JPEG at quality 90, lowered step by step while it is longer than limit (2 bytes a pixel, the buffer CameraCapture makes). */
static long encode_mjpg(const unsigned char *rgb, int w, int h, unsigned char **out)
{
	long limit = (long)w * h * 2, len = -1;
	int q;

	for (q = 90; q >= 10; q -= 20) {
		len = encode_jpeg(rgb, w, h, q, out);
		if (len < 0 || len <= limit)
			break;
		free(*out);
		*out = NULL;
		len = -1;
	}
	return len;
}

/* Converts RGB (w x h) to the format into a malloc'd buffer; returns its length or -1. */
static long convert(const unsigned char *rgb, int w, int h, int format, unsigned char **out)
{
	size_t n = (size_t)w * h, i;
	unsigned char *b;

	switch (format) {
	case FMT_MJPG:
		return encode_mjpg(rgb, w, h, out);
	case FMT_GRAY:
		b = malloc(n);
		if (!b)
			return -1;
		for (i = 0; i < n; i++)
			b[i] = luma(rgb + i * 3);
		break;
	case FMT_BGR:
		b = malloc(n * 3);
		if (!b)
			return -1;
		for (i = 0; i < n; i++) {
			b[i * 3] = rgb[i * 3 + 2];
			b[i * 3 + 1] = rgb[i * 3 + 1];
			b[i * 3 + 2] = rgb[i * 3];
		}
		n *= 3;
		break;
	case FMT_YUYV:
		b = malloc(n * 2);
		if (!b)
			return -1;
		for (i = 0; i < n; i += 2) {
			const unsigned char *p0 = rgb + i * 3, *p1 = (i + 1 < n && (i + 1) % w != 0) ? p0 + 3 : p0;
			double r = (p0[0] + p1[0]) / 2.0, g = (p0[1] + p1[1]) / 2.0, bl = (p0[2] + p1[2]) / 2.0;
			b[i * 2] = clamp(16 + (65.481 * p0[0] + 128.553 * p0[1] + 24.966 * p0[2]) / 255);
			b[i * 2 + 1] = clamp(128 + (-37.797 * r - 74.203 * g + 112.0 * bl) / 255);
			if (i + 1 < n)
				b[i * 2 + 2] = clamp(16 + (65.481 * p1[0] + 128.553 * p1[1] + 24.966 * p1[2]) / 255);
			b[i * 2 + 3] = clamp(128 + (112.0 * r - 93.786 * g - 18.214 * bl) / 255);
		}
		n *= 2;
		break;
	default:
		return -1;
	}
	*out = b;
	return (long)n;
}

/* Takes the next frame of the device, at w x h in format; returns its length or -1. */
static long take_frame(int d, int format, int w, int h, unsigned char **out)
{
	struct dev *dv;
	char *path = NULL, *file;
	unsigned long frame = 0;
	struct pic p;
	unsigned char *rgb;
	long len;

	*out = NULL;
	if (w <= 0 || h <= 0)
		return -1;
	pthread_mutex_lock(&lock);
	dv = get(d);
	if (dv && dv->open && dv->inited && dv->capturing) {
		path = strdup(dv->path);
		frame = dv->frame++;
	}
	pthread_mutex_unlock(&lock);
	if (!path)
		return -1;
	file = frame_file(path, frame);
	free(path);
	if (!file)
		return -1;
	if (read_picture(file, &p) < 0) {
		free(file);
		return -1;
	}
	free(file);
	rgb = scale(&p, w, h);
	free(p.rgb);
	if (!rgb)
		return -1;
	len = convert(rgb, w, h, format, out);
	free(rgb);
	return len;
}

/* ---------- the library's functions, arguments in the order CameraCapture passes them ---------- */

int open_device(const char *fileName)
{
	char *first;
	int i, d = -1;

	if (!fileName)
		return -1;
	first = frame_file(fileName, 0);
	if (!first)
		return -1; /* missing path or empty folder */
	free(first);
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_DEV; i++) {
		int s = (next_slot + i) % MAX_DEV;
		if (!devs[s].open && !devs[s].inited && !devs[s].capturing) {
			d = s;
			break;
		}
	}
	if (d >= 0) {
		free(devs[d].path);
		memset(&devs[d], 0, sizeof devs[d]);
		devs[d].path = strdup(fileName);
		devs[d].used = devs[d].path != NULL;
		devs[d].open = 1;
		next_slot = (d + 1) % MAX_DEV;
		if (!devs[d].used)
			d = -1;
	}
	pthread_mutex_unlock(&lock);
	debug("open_device -> %d", d);
	return d;
}

int init_device(int d, int format, int width, int height)
{
	struct dev *dv;
	int ret = -1;

	pthread_mutex_lock(&lock);
	dv = get(d);
	if (dv && dv->open && format >= FMT_YUYV && format <= FMT_GRAY && width > 0 && height > 0) {
		dv->inited = 1;
		dv->format = format;
		dv->width = width;
		dv->height = height;
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	debug("init_device %d fmt %d %dx%d", d, format, width, height);
	return ret;
}

int start_capturing(int d, int buf_num)
{
	struct dev *dv;
	int ret = -1;

	(void)buf_num;
	pthread_mutex_lock(&lock);
	dv = get(d);
	if (dv && dv->open && dv->inited) {
		dv->capturing = 1;
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	debug("start_capturing %d -> %d", d, ret);
	return ret;
}

int get_capturing(int d, int format, int width, int height, unsigned char *data)
{
	unsigned char *frame;
	long len = take_frame(d, format, width, height, &frame);
	long cap = (long)width * height * (format == FMT_BGR ? 3 : format == FMT_GRAY ? 1 : 2);

	if (len >= 0 && (len > cap || !data))
		len = -1; /* the frame does not fit the buffer CameraCapture made */
	if (len >= 0) {
		memcpy(data, frame, len);
		memset(data + len, 0, cap - len);
	}
	free(frame);
	debug("get_capturing %d fmt %d -> %d", d, format, (int)len);
	return (int)len;
}

int getfile_capturing(int d, int format, int width, int height, const char *path)
{
	unsigned char *frame, *body;
	long len = take_frame(d, format, width, height, &frame);
	size_t i, n;
	FILE *f;

	if (len < 0 || !path) {
		free(frame);
		return -1;
	}
	f = fopen(path, "wb");
	if (!f) {
		free(frame);
		return -1;
	}
	body = frame;
	n = (size_t)len;
	if (format == FMT_GRAY) {
		fprintf(f, "P5\n%d %d\n255\n", width, height);
	} else if (format == FMT_BGR) {
		fprintf(f, "P6\n%d %d\n255\n", width, height);
		for (i = 0; i + 2 < n; i += 3) { /* BGR to the PPM's RGB */
			unsigned char t = body[i];
			body[i] = body[i + 2];
			body[i + 2] = t;
		}
	}
	if (fwrite(body, 1, n, f) != n)
		len = -1;
	if (fclose(f) != 0)
		len = -1;
	if (len >= 0)
		len = (long)n; /* bytes of frame data written */
	free(frame);
	debug("getfile_capturing %d fmt %d -> %d", d, format, (int)len);
	return (int)len;
}

void stop_capturing(int d)
{
	struct dev *dv;

	pthread_mutex_lock(&lock);
	dv = get(d);
	if (dv)
		dv->capturing = 0;
	pthread_mutex_unlock(&lock);
	debug("stop_capturing %d", d);
}

void uninit_device(int d)
{
	struct dev *dv;

	pthread_mutex_lock(&lock);
	dv = get(d);
	if (dv)
		dv->inited = 0;
	pthread_mutex_unlock(&lock);
	debug("uninit_device %d", d);
}

void close_device(int d)
{
	struct dev *dv;

	pthread_mutex_lock(&lock);
	dv = get(d);
	if (dv)
		dv->open = 0; /* a closed descriptor can't be initialised; open_device gives a new one */
	pthread_mutex_unlock(&lock);
	debug("close_device %d", d);
}
