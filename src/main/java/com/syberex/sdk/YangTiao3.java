/*
 * Fits a cubic spline through up to 100 control points whose x values rise, then samples it at
 * evenly spaced x values. A setOriginPnt variant copies the points into fixed arrays and runs
 * Spline, which solves a tridiagonal system for the slope at each point and records success in
 * m_bCreate. GetInterpolationPts then fills the caller's arrays through InterPolation, which
 * evaluates each sample with GetYByX; that method leaves its result in the douty field. Points
 * must be set before sampling, otherwise sampling returns false.
 */
package com.syberex.sdk;

//x值一定要依次递增,边界点一定要补齐
public class YangTiao3 {
	
	/**
	 * True only after the latest setOriginPnt variant got at least 3 points and Spline succeeded;
	 * both sampling methods return false while it is false.
	 */
	boolean m_bCreate = false;
	/**
	 * Number of output intervals, one less than the requested point count, and the divisor of the
	 * sample step.
	 */
	int segmentCount;
	/**
	 * Index of the last control point, ptCount - 1; every spline loop runs up to it inclusively.
	 */
	int lastIndex;
	public static final int MAX_INPUT_PNT_CNT = 100;
	double ctrlX[] = new double[MAX_INPUT_PNT_CNT];
	double ctrlY[] = new double[MAX_INPUT_PNT_CNT];
	double outX[] = new double[MAX_INPUT_PNT_CNT];
	double outY[] = new double[MAX_INPUT_PNT_CNT];
	/**
	 * intervalLen[i] is the x gap from point i to point i+1.
	 */
	double intervalLen[] = new double[MAX_INPUT_PNT_CNT];
	double splineMu[] = new double[MAX_INPUT_PNT_CNT];
	/**
	 * Starts as the right-hand side of the slope equations; after Spline it holds the fitted first
	 * derivative at each control point, which GetYByX reads.
	 */
	double splineRhs[] = new double[MAX_INPUT_PNT_CNT];
	double splineLambda[] = new double[MAX_INPUT_PNT_CNT];
	double splineDiag[] = new double[MAX_INPUT_PNT_CNT];


public void setOriginPnt(double inX[], double inY[], int ptCount)
{
	// Fewer than 3 points clears m_bCreate so later sampling fails; more than MAX_INPUT_PNT_CNT
	// points makes arraycopy throw.
	if (inX==null || inY==null || ptCount<3)
	{
		m_bCreate = false;
		return;
	}
	lastIndex = ptCount - 1;
	int mmcpysz = (lastIndex + 1);
	System.arraycopy(inX, 0, ctrlX, 0, mmcpysz);
	System.arraycopy(inY, 0, ctrlY, 0, mmcpysz);
	m_bCreate = Spline();
}

boolean GetInterpolationPts(int outPtCnt,double outX[], double outY[])
{
	boolean ret = true;
	if (!m_bCreate)
	{
		return m_bCreate;
	}

	// A request for one point gives zero intervals and is refused.
	segmentCount = outPtCnt - 1;
	if (segmentCount == 0)
	{
		ret = false;
		return ret;
	}
	// The caller's arrays replace the internal output buffers, so they must hold outPtCnt entries
	// and are written in place.
	this.outX = outX;
	this.outY = outY;
	ret = InterPolation();
	return ret;
}

void InitParam()
{

	// Afterwards the control arrays are null, so any later setOriginPnt variant fails with a
	// NullPointerException.
	intervalLen = null;
	splineDiag = null;
	splineLambda = null;
	splineRhs = null;
	splineMu = null;
	outY = null;
	outX = null;
	ctrlY = null;
	ctrlX = null;
	lastIndex = 0;
	segmentCount = 0;
}

void ReleaseMem()
{
	InitParam();
}

boolean Spline()
{
	int i;
	//首先确定各个分段之间的间距h
	for (i = 1; i <= lastIndex; i++)
	{
		intervalLen[i - 1] = ctrlX[i] - ctrlX[i - 1];
	}

	//其次计算mu,lambda,rhs
	for (i = 1; i <= lastIndex - 1; i++)
	{
		// Interior row i reads lambda*m[i-1] + 2*m[i] + mu*m[i+1] = rhs, with mu the left gap's
		// share of both gaps; for gaps 1 and 1, mu is 0.5.
		splineMu[i] = intervalLen[i - 1] / (intervalLen[i - 1] + intervalLen[i]);
		splineRhs[i] = 3 * ((1 - splineMu[i]) * (ctrlY[i] - ctrlY[i - 1]) / intervalLen[i - 1]
			+ splineMu[i] * (ctrlY[i + 1] - ctrlY[i]) / intervalLen[i]);
	}

	//边界控制
	//第一段
	splineMu[0] = 1;
	// The end rows 2*m0 + m1 and m[n-1] + 2*m[n], each equal to three times the end chord slope,
	// give zero second derivative at both ends.
	splineRhs[0] = 3 * (ctrlY[1] - ctrlY[0]) / intervalLen[0];

	//最后一段
	splineMu[lastIndex] = 0;
	splineRhs[lastIndex] = 3 * (ctrlY[lastIndex] - ctrlY[lastIndex - 1]) / intervalLen[lastIndex - 1];

	for (i = 0; i <= lastIndex; i++)
	{
		splineDiag[i] = 2;
	}
	for (i = 0; i <= lastIndex; i++)
	{
		splineLambda[i] = 1 - splineMu[i];
	}

	//根据追赶法的步骤调整M
	int n = lastIndex;
	// Forward sweep of the chasing method: each row is scaled by its pivot and eliminated from the
	// next, so row i-1 must be finished before row i.
	for (i = 1; i <= n; i++)
	{
		if (Math.abs(splineDiag[i]) <= 1e-6) //为 0
		{
			return false;
		}
		splineMu[i - 1] /= splineDiag[i - 1];
		splineRhs[i -1] /= splineDiag[i - 1];
		splineDiag[i] += -splineLambda[i] * splineMu[i - 1];
		splineRhs[i] += -splineLambda[i] * splineRhs[i - 1];
	}
	splineRhs[n] /= splineDiag[n];
	// Back substitution from the last row leaves the slopes in splineRhs.
	for (i = 1; i <= n; i++)
	{
		splineRhs[n - i] -= splineMu[n - i] * splineRhs[n - i + 1];
	}
	return true;
}

boolean InterPolation()
{
	boolean ret = false;
	//同样是等间距输出
	double dbStep = (ctrlX[lastIndex] - ctrlX[0]) / (double)segmentCount;

	int i;
	for (i = 0; i <= segmentCount; i++)
	{
		outX[i] = ctrlX[0] + i*dbStep;
	}
	for (i = 1; i <= segmentCount; i++)
	{
		// A false return stops the fill and leaves the rest of outY unchanged.
		if (!GetYByX(outX[i], outY[i]))
		{
			return ret;
		}
		outY[i] = douty;
	}
	// The first sample takes the first control y directly, which is why the loop above starts at
	// 1.
	outY[0] = ctrlY[0];
	ret = true;
	return ret;
}

double douty;

boolean GetYByX(double dbInX, double dbOutY)
{
	boolean ret = false;
	int j;
	if (!m_bCreate)
	{
		return m_bCreate;
	}

	//判断dbInX 的范围
	//边界问题
	if (dbInX < ctrlX[0])//左边界 外插
	{
		j = 0;
	}
	else if (dbInX > ctrlX[lastIndex]) //右边界 外插
	{
		j = lastIndex - 1;
	}
	else
	{
		for (j = 1; j <= lastIndex; j++)
		{
			if (dbInX <= ctrlX[j])
			{
				j = j - 1;
				break;
			}
		}
	}

	double E = ctrlX[j + 1] - dbInX;
	double E1 = E* E;
	double K = dbInX - ctrlX[j];
	double K1 = K* K;
	double H1 = intervalLen[j]* intervalLen[j];
	double p1 = ctrlY[j];;
	double p2 = ctrlY[j + 1];
	// Cubic Hermite form: E and K are the distances to the segment's right and left ends; the y
	// terms weight the end values and the splineRhs terms the end slopes, all over h squared. At x
	// = ctrlX[j], K is 0 and the result is ctrlY[j].
	double d =(3 * E1 - 2 * E1*E / intervalLen[j])*p1 + (3 * K1 - 2 * K1*K / intervalLen[j])*p2;
	douty = ((intervalLen[j]*E1 - E1*E) * splineRhs[j] + d
			- (intervalLen[j]*K1 - K1*K) * splineRhs[j + 1]) / H1;
	ret = true;
	
	
	return ret;
}



/**
	 * 设置采样点
	 * ctrlPtX:横坐标,必须小于MAX_INPUT_PNT_CNT
	 * ctrlPtY:纵坐标,必须小于MAX_INPUT_PNT_CNT
	 * yend: 纵坐标的结束koucnt
	 * nCtrlPtCount :点数
	 */
	public void setOriginPnt3(double ctrlPtX[],short ctrlPtY[],int yend,int nCtrlPtCount)
	{
		//不小于3点才有继续的意义
		if (ctrlPtX==null || ctrlPtY==null || nCtrlPtCount < 3) 
		{
			this.m_bCreate = false;
			return;
		}

		lastIndex = nCtrlPtCount - 1;
		int mmcpysz = (lastIndex + 1);
		System.arraycopy(ctrlPtX, 0, this.ctrlX, 0, mmcpysz);
		// Takes the nCtrlPtCount y values ending at index yend: yend 9 with 4 points reads indices
		// 6 to 9.
		for (int j=0;j<nCtrlPtCount;j++) {
			this.ctrlY[j] = ctrlPtY[yend-nCtrlPtCount +1 +j];
		}
		this.m_bCreate = Spline();

	}

	/**
	 * 设置采样点
	 * ctrlPtX:横坐标,必须小于MAX_INPUT_PNT_CNT
	 * ctrlPtY:纵坐标,必须小于MAX_INPUT_PNT_CNT
	 * ystart: 纵坐标的开始koucnt
	 * nCtrlPtCount :点数
	 */
	public void setOriginPnt2(double ctrlPtX[], short ctrlPtY[],int ystart, int nCtrlPtCount)
	{
		//不小于3点才有继续的意义
		if (ctrlPtX==null || ctrlPtY==null || nCtrlPtCount < 3)
		{
			this.m_bCreate = false;
			return;
		}

		this.lastIndex = nCtrlPtCount - 1;
		int mmcpysz = (this.lastIndex + 1);
		System.arraycopy(ctrlPtX, 0, this.ctrlX, 0, mmcpysz);
		// Reads y values from ystart onward, paired with x values from index 0.
		for (int j=0;j<mmcpysz;j++) {
			this.ctrlY[j] = ctrlPtY[ystart +j];
		}
		
		this.m_bCreate = Spline();
	}

/**
 * Fits seven points at x 1 to 7 and samples 13 of them 0.5 apart; the results stay in the local
 * arrays.
 */
public static void main(String argv[])
{
	 
	YangTiao3 yt3 = new YangTiao3();
	
	double [] xx = {1*1d,2*1d,3*1d,4*1d,5*1d,6*1d,7*1d};
	double [] xy1 = {11436*1d,-13812*1d,-21390*1d,-120*1d,-2310*1d,-20788*1d,15725*1d};

	yt3.setOriginPnt(xx, xy1, 7);

	double []outXs= new double[13];
	double []ytm1 = new double[13];

	yt3.GetInterpolationPts(13, outXs, ytm1);
	
	System.out.println("finsih");

}

}
